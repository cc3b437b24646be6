/*
 * Tests assorted utilities: zip compress and decompress, root shell commands, supported locales
 * and stored app settings, the uncaught-exception file, date and time text, and string formatting.
 * Each test writes under the application's files folder, which newProcess looks up, using write,
 * which creates parent folders first. Settings are read back through a new AppSettings to show
 * they were stored and not just held in the instance. Tests that change process-wide state, namely
 * the default time zone and the uncaught-exception handler, restore it in finally blocks.
 */
package com.Dorvadex.Shared;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;

import com.Dorvadex.Shared.Utils.DateTimeUtils;
import com.Dorvadex.Shared.Utils.FileUtils;
import com.Dorvadex.Shared.Utils.RootUtils;
import com.Dorvadex.Shared.Utils.StringFormatUtils;
import com.Dorvadex.Shared.Utils.StringUtils;
import com.Dorvadex.Shared.Utils.SUOutput;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zip, root shell, locales and app settings, crash file, date/time and string text. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends TestSupport {
    private Application _app;
    private File _dir;

    @Before
    public void newProcess() {
        _app = RuntimeEnvironment.getApplication();
        _dir = _app.getFilesDir();
    }

    private static File write(File file, String text) throws Exception {
        // Creates any missing parent folders so that nested paths such as sub/b.txt can be
        // written.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    @Test
    public void zipCompressesFilesByNameAndDecompressesThem() throws Exception {
        String zip = new File(_dir, "out.zip").getPath();
        // Files are added by full path, yet b.txt comes out at the top of the output folder, so
        // entries are named by file name alone and the sub folder is dropped.
        assertTrue(Zip.compress(new ArrayList<>(Arrays.asList(
                write(new File(_dir, "a.txt"), "alpha").getPath(), write(new File(_dir, "sub/b.txt"), "beta").getPath())), zip));
        File out = new File(_dir, "out");
        out.mkdir();
        assertTrue(Zip.decompress(zip, out.getPath()));
        assertEquals("alpha", FileUtils.readAllText(new File(out, "a.txt")));
        assertEquals("beta", FileUtils.readAllText(new File(out, "b.txt")));
    }

    @Test
    public void unzipKeepsExistingFilesAndSkipsEntriesOutsideTarget() throws Exception {
        String zip = new File(_dir, "in.zip").getPath();
        ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip));
        // The entries cover a file that already exists at the target, one that climbs to the
        // parent through "..", a new one, and one inside a folder that has no entry of its own.
        for (String name : new String[]{"a.txt", "../evil.txt", "new.txt", "sub/nested.txt"}) {
            stream.putNextEntry(new ZipEntry(name));
            stream.write("zipped".getBytes());
        }
        stream.close();
        File out = new File(_dir, "out");
        write(new File(out, "a.txt"), "kept");
        assertTrue(Zip.decompress(zip, out.getPath()));
        // The existing a.txt keeps "kept", so decompress does not overwrite it, while new.txt is
        // written.
        assertEquals("kept", FileUtils.readAllText(new File(out, "a.txt")));
        assertEquals("zipped", FileUtils.readAllText(new File(out, "new.txt")));
        assertEquals("no folder entry needed", "zipped", FileUtils.readAllText(new File(out, "sub/nested.txt")));
        // The ".." entry would have landed directly in _dir; its absence shows it was skipped.
        assertFalse(new File(_dir, "evil.txt").exists());
    }

    @Test
    public void rootCommandsRunThroughSuButAppWithoutRootRequirementAcquiresNone() {
        // The command's output comes back split into lines along with its exit code;
        // executeCommand returns the shell's exit status, 3 here.
        SUOutput output = RootUtils.executeCommandForOutput("echo jit screen on");
        assertEquals(0, output.getExitCode());
        assertEquals(Arrays.asList("jit screen on"), output.getLines());
        assertEquals(3, RootUtils.executeCommand("exit 3"));
        // su works here, so true would mean su was run despite the requirement None
        assertFalse(RootUtils.acquireRoot());
    }

    @Test
    public void localesAndAppSettings() {
        assertEquals(Locals.English, Locals.getSupportedLocals(Locale.US));
        assertEquals(Locals.Chinese, Locals.getSupportedLocals(Locale.SIMPLIFIED_CHINESE));
        // whole codes match, except Hebrew by either prefix
        assertNull(Locals.getSupportedLocals(Locale.UK));
        // Both "he" and the older "iw" language code map to Hebrew.
        assertEquals(Locals.Hebrew, Locals.getSupportedLocals(new Locale("he", "IL")));
        assertEquals(Locals.Hebrew, Locals.getSupportedLocals(new Locale("iw")));
        AppSettings settings = new AppSettings();
        // A new settings object with nothing stored yet gives English.
        assertEquals(Locals.English, settings.getLocal());
        // getLocals lists display names in enum order, so an ordinal indexes it.
        assertEquals("English", Locals.getLocals().get(Locals.English.ordinal()));

        // hasSU starts out true; after it is set false and root-acquired is set true, new
        // instances read both stored values back.
        assertTrue(settings.hasSU());
        settings.setHasSU(false);
        settings.setIsRootAcquiredOnLastAttempt(true);
        assertFalse(new AppSettings().hasSU());
        assertTrue(new AppSettings().isRootAcquiredOnLastAttempt());
        // The storage folder is a fixed folder under external storage, and it exists once it has
        // been asked for.
        File folder = new File(settings.getApplicationStorageFolderUri());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "JitScreenOn"), folder);
        assertTrue(folder.isDirectory());

        // a configuration change applies the chosen language again and records it once
        _app.onConfigurationChanged(new Configuration(_app.getResources().getConfiguration()));
        // The recorded value is the chosen locale's language code, English here, under
        // GA_CUSTOM_LOCALE in the app settings preferences.
        assertEquals(new Locale(Locals.English.languageCode()).getLanguage(),
                _app.getSharedPreferences(AppSettings.APP_SETTINGS_SHARED_PREF_KEY, 0).getString("GA_CUSTOM_LOCALE", ""));
    }

    @Test
    public void crashIsAppendedToUnhandledExceptionsFile() throws Exception {
        // registered by the application with the storage folder
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException("outer", new IllegalStateException("inner")));
        // The file holds the outer message, a blank line, then a stack trace starting at this
        // test's method, and each cause introduced as "Inner exception".
        String text = FileUtils.readAllText(new File(new AppSettings().getApplicationStorageFolderUri(), "UnhandledExceptions.txt"));
        assertTrue(text, text.contains("Exception message: outer\r\n\r\n Stack trace:\r\ncom.Dorvadex.Shared.UtilsTest.crash"));
        assertTrue(text, text.contains("\r\n\r\nInner exception:\r\nException message: inner"));

        // the handler that was in place before (the platform's ends the process) still gets the crash
        Thread.UncaughtExceptionHandler registered = Thread.getDefaultUncaughtExceptionHandler();
        final ArrayList<Throwable> passedOn = new ArrayList<>();
        // The replacement only records what it receives, so the chained call can be seen without
        // the process ending.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                passedOn.add(ex);
            }
        });
        try {
            // Registering again makes the recorder the previous handler, and the crash must reach
            // it unchanged.
            ExceptionHandler.registerExceptionHandler(_dir.getPath());
            RuntimeException crash = new RuntimeException("again");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Arrays.asList(crash), passedOn);
        } finally {
            // Puts back the handler the application registered so that later tests still have it.
            Thread.setDefaultUncaughtExceptionHandler(registered);
        }
    }

    @Test
    public void dateAndTimeText() {
        TimeZone zone = TimeZone.getDefault();
        // "Yesterday" is told within one year only: use a zone where today is not January 1st
        boolean first = Calendar.getInstance(TimeZone.getTimeZone("GMT+12")).get(Calendar.DAY_OF_YEAR) == 1;
        // If GMT+12 is on January 1st, GMT-12, a calendar day behind, is still in December, so
        // yesterday falls in the same year.
        TimeZone.setDefault(TimeZone.getTimeZone(first ? "GMT-12" : "GMT+12"));
        try {
            // The clock is set to 12-hour before getInstance; switching to 24-hour and idling the
            // main looper later lets the same instance pick up the change, giving 13:07 instead of
            // 1:07 PM.
            Settings.System.putString(_app.getContentResolver(), Settings.System.TIME_12_24, "12");
            DateTimeUtils utils = DateTimeUtils.getInstance(_app);
            Date now = new Date();
            assertEquals("Today", utils.getFormattedDate(now));
            assertEquals("Yesterday", utils.getFormattedDate(new Date(now.getTime() - 24 * 3600000L)));
            Calendar date = Calendar.getInstance();
            date.set(2001, Calendar.MARCH, 5, 13, 7);
            // A date that is neither today nor yesterday shows an abbreviated month, a two-digit
            // day and the year.
            assertEquals("Mar 05 2001", utils.getFormattedDate(date.getTime()));
            assertEquals("1:07 PM", utils.getFormattedTime(date.getTime()));
            Settings.System.putString(_app.getContentResolver(), Settings.System.TIME_12_24, "24");
            shadowOf(getMainLooper()).idle();
            assertEquals("13:07", utils.getFormattedTime(date.getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stringFormatTokensAndStringHelpers() {
        // Here #1# becomes Bob and {2} becomes 3, and the trailing "# 5 #" comes out as CRLF.
        assertEquals("Bob has 3 apps\r\n", StringFormatUtils.getFormattedString("#1# has {2} apps# 5 #", "Bob", 3));
        // In this case {4} yields the second argument, 2, and #3# the first, 1.
        assertEquals("2 of 1", StringFormatUtils.getFormattedString("{4} of #3#", 1, 2));
        ArrayList<String> parts = StringUtils.splitString("Mail,Camera,,Maps", ",");
        // Empty pieces between adjacent separators are kept, but a blank string gives an empty
        // list.
        assertEquals(Arrays.asList("Mail", "Camera", "", "Maps"), parts);
        assertTrue(StringUtils.splitString("  ", ",").isEmpty());
        assertTrue(StringUtils.ContainsCaseInsensitive(parts, "cAMERA"));
        // Only whole items match, ignoring case, so "Cam" is not found.
        assertFalse(StringUtils.ContainsCaseInsensitive(parts, "Cam"));
        assertTrue(StringUtils.isNullOrEmpty(null) && StringUtils.isNullOrEmpty(""));
        // A single space does not count as empty, so no trimming is done.
        assertFalse(StringUtils.isNullOrEmpty(" "));
    }
}
