/*
 * Covers three app-level behaviours. The first is the debug report export, which writes log
 * records into a zip next to a system-information file. The second is the first install date,
 * recorded in settings and also readable from a file on external storage. The third is the pair of
 * trial notifications. The report test polls until both log records are stored before exporting.
 * Install dates are planted through storeInstallDate before the code that reads them is called,
 * and notification state is read straight after each publishing call.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Log.DBLogger;
import com.Dorvadex.Xposed.JitScreenOn.App.JitScreenOnApplication;
import com.Dorvadex.Xposed.JitScreenOn.Common.AppUtils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Service.NotificationBroker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Debug report zip, first install date at start, trial notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndNotificationsTest extends TestSupport {
    /**
     * One day in milliseconds, 86,400,000. The long suffix keeps products like 40 * DAY =
     * 3,456,000,000 from overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private JitScreenOnApplication _app;

    @Before
    public void setUp() {
        // Robolectric creates the app's own application class and runs its onCreate before each
        // test, so start-up work has already happened.
        _app = (JitScreenOnApplication) RuntimeEnvironment.getApplication();
    }

    /** Stores a first install date where the app keeps it, as an earlier install would have. */
    private static void storeInstallDate(long date) throws Exception {
        // The file goes under Android/data on external storage, and that folder must already exist
        // for FileWriter to succeed.
        FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "Android/data/jso1207.dat"));
        // The date is written as decimal milliseconds text, the form getFirstInstallDate reads
        // back below.
        writer.write(Long.toString(date));
        writer.close();
    }

    @Test
    public void debugReportZipsLogDumpTextLicensingAndSysInfo() throws Exception {
        new ClassLogger(ReportAndNotificationsTest.class, DBLogger.LOGGER_TYPE_UI).d("ui message");
        new ClassLogger(ReportAndNotificationsTest.class, DBLogger.LOGGER_TYPE_LICENSE).d("licence message");
        // Polls until the licence and UI logs each hold exactly one record, so the export sees
        // both.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBLogger.getInstance().getLogRecords(DBLogger.LOGGER_TYPE_LICENSE).size() == 1
                        && DBLogger.getInstance().getLogRecords(DBLogger.LOGGER_TYPE_UI).size() == 1;
            }
        });

        String zipPath = DBLogger.getInstance().exportDBToZipFile(AppUtils.getAppFolder());
        // The zip's base name without ".zip" prefixes each log entry inside it, so the expected
        // entry names are built from it.
        String prefix = new File(zipPath).getName().replace(".zip", "");
        Map<String, String> entries = new HashMap<>();
        ZipFile zip = new ZipFile(zipPath);
        for (ZipEntry entry : Collections.list(zip.entries())) {
            // The "\\A" delimiter makes next() return the whole entry as one string.
            entries.put(entry.getName(), new Scanner(zip.getInputStream(entry)).useDelimiter("\\A").next());
        }
        zip.close();
        // The archive holds exactly four entries: the log as XML, the log as text, a
        // licensing-only text, and SysInfo.txt.
        assertEquals(new HashSet<>(Arrays.asList(prefix + ".xml", prefix + ".txt", prefix + "_Licensing.txt", "SysInfo.txt")), entries.keySet());
        assertTrue(entries.get(prefix + ".xml").contains("ui message"));
        assertTrue(entries.get(prefix + ".txt").contains("ui message") && entries.get(prefix + ".txt").contains("licence message"));
        String licensing = entries.get(prefix + "_Licensing.txt");
        // The licensing file is filtered by logger type, so the UI record must not appear in it.
        assertTrue(licensing.contains("licence message") && !licensing.contains("ui message"));
        assertTrue(entries.get("SysInfo.txt").contains("Model: "));
    }

    @Test
    public void failedExportClosesTheProgressDialog() throws Exception {
        // a file where the app folder should be: the export fails
        File folder = new File(Environment.getExternalStorageDirectory(), _app.getDefaultFolderName());
        // Replaces the app folder with a plain file of the same name. File.delete only removes an
        // empty folder, so the assert also checks that it was empty.
        assertTrue(folder.delete() && folder.createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtils.sendDebugReport(activity, "Report");
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Lets the progress dialog's delay pass first, then polls until the failed export has
        // dismissed the dialog.
        MainScreenTest.passProgressDelay();
        MainScreenTest.waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    @Test
    public void startRecordsFirstInstallDate() {
        Date stored = ModSettings.getNonExposedSettings(_app).getFirstInstallDate();
        // A zero time would mean no date was recorded at start.
        assertNotEquals(0, stored.getTime());
        assertEquals(_app.getFirstInstallDate(), stored);
    }

    @Test
    public void laterStartKeepsFirstDateAndFileDateIsReadBack() throws Exception {
        ModSettings settings = ModSettings.getNonExposedSettings(_app);
        Date first = settings.getFirstInstallDate();
        // Forty days before the recorded date, so the file value clearly differs from the settings
        // value.
        long earlier = first.getTime() - 40 * DAY;
        storeInstallDate(earlier);
        // The application's getter returns the file's value, not the one in settings.
        assertEquals(earlier, _app.getFirstInstallDate().getTime());

        // A second start must keep the date already in settings, even though the file now holds an
        // earlier one.
        _app.onCreate();
        assertEquals(first, settings.getFirstInstallDate());
    }

    @Test
    public void trialNotificationsTellDaysLeftAndExpiry() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With 25 days elapsed, the expected text says 5 days remain.
        storeInstallDate(System.currentTimeMillis() - 25 * DAY);
        NotificationBroker.PublishTrialAboutToExpiredNotification(_app);
        Notification soon = notifications.getNotification(1207);
        assertEquals("Trial will expired in 5 days", soon.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NotificationBroker.PublishTrialExpiredNotification(_app);
        // The expired notice uses the same id, 1207, so it replaces the earlier one and the count
        // stays 1.
        assertEquals(1, notifications.size());
        Notification expired = notifications.getNotification(1207);
        assertEquals("Trial expired", expired.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the expired notice opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(expired.contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationBroker.CancelTrialAboutToExpiredNotification(_app);
        // Cancelling the about-to-expire notice also removes the expired one, because both use the
        // same id.
        assertEquals(0, notifications.size());
    }
}
