/*
 * Follows the licence check from a boot broadcast to its stored result. Boot schedules a single
 * alarm about four hours ahead. The alarm's pending intent starts ScheduledTaskIntentHandler,
 * which broadcasts the check; the check stores its date and result and schedules the next alarm.
 * onlyAlarmDueIn asserts that exactly one alarm is set and that it falls inside a window. A second
 * test shows that installing the licence app moves the pending check to within a second.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.Dorvadex.Shared.Schedule.ScheduledTaskIntentHandler;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodic licence check: boot, scheduler, alarm, check and its stored result. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest extends TestSupport {
    /**
     * One hour in milliseconds; the long literal keeps the products below in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private Application _app;
    private ModSettings _settings;
    private ShadowAlarmManager _alarms;

    @Before
    public void setUp() {
        _app = RuntimeEnvironment.getApplication();
        _settings = ModSettings.getNonExposedSettings(_app);
        _alarms = shadowOf((AlarmManager) _app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The only alarm set, checked to be due in min to max millis. */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarmDueIn(long min, long max) {
        assertEquals(1, _alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = _alarms.peekNextScheduledAlarm();
        // The time until the alarm is measured against elapsedRealtime, the clock its trigger time
        // is compared with here.
        long dueIn = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("due in " + dueIn, dueIn >= min && dueIn <= max);
        return alarm;
    }

    @Test
    public void bootSchedulesCheckEveryFourHoursAndStoresResult() throws Exception {
        _app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // 3.5 to 4.5 hours, half an hour on either side of four hours.
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarmDueIn(7 * HOUR / 2, 9 * HOUR / 2);

        // the alarm starts the scheduler's service, which broadcasts the check
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScheduledTaskIntentHandler.class.getName(), fired.getComponent().getClassName());
        // Removes the fired alarm, so the later size check counts only the alarm the check
        // schedules next.
        _alarms.getNextScheduledAlarm();
        Robolectric.buildService(ScheduledTaskIntentHandler.class, fired).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check finishes off the main thread, so this waits for both the stored date
                // and the new alarm.
                return _settings.getLastLVDate().getTime() != 0 && _alarms.getScheduledAlarms().size() == 1;
            }
        });
        // With no licence app installed, the stored result is 0.
        assertEquals("no licence app", 0, _settings.getLastLVResult());
        onlyAlarmDueIn(7 * HOUR / 2, 9 * HOUR / 2);
    }

    @Test
    public void installingLicenceAppRunsCheckInASecondInsteadOfPendingOne() throws Exception {
        _app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.Dorvadex.Xposed.JitScreenOn.License"));
        // Robolectric registers manifest receivers with their actions only, so an intent with data
        // matches none; the system's part is played here: the manifest's receiver for it is called
        List<ResolveInfo> receivers = _app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(_app, added);
        // The pending four-hour alarm is replaced rather than joined, so there is still exactly
        // one alarm, now due within 1000 ms.
        onlyAlarmDueIn(0, 1000);
    }
}
