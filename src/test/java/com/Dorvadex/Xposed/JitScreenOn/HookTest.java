/*
 * Tests the module's hooks inside a Robolectric app. Before each test the module is loaded into
 * the application, and a plain Activity is created and started. Helpers drive the activity's
 * onResume and onPause and View.onTouchEvent through XposedBridge.callHooked, so the registered
 * hooks run around the lifecycle call. keepsScreenOn asks ModuleStart whether the window keeps the
 * screen on. Tests cover the selected-app rule, the settings switch, the touch timeout, suggestion
 * and trial notifications and the temporary package, running by hand the services the hook queues.
 * State is shared through ModSettings, which tests write directly.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;
import com.Dorvadex.Xposed.JitScreenOn.Service.NotificationBroker;
import com.Dorvadex.Xposed.JitScreenOn.Service.ScreenOffReceiver;
import com.Dorvadex.Xposed.JitScreenOn.Service.ScreenOnSuggestionNotificationService;
import com.Dorvadex.Xposed.JitScreenOn.Service.TrialExpiredNotificationService;
import com.Dorvadex.Xposed.JitScreenOn.Service.UpdateTempScreenOnAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import de.robv.android.xposed.XposedBridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module in a hooked app: the hook is loaded as the framework loads it, and the host's part
 * runs its hooks when an activity resumes, pauses or is touched.
 */
@RunWith(RobolectricTestRunner.class)
public class HookTest extends TestSupport {
    /**
     * A package other than this app's own, used where a suggestion or a temporary package must
     * name another app.
     */
    private static final String OTHER_PACKAGE = "com.example.reader";
    private Application _app;
    private ModSettings _settings;
    private ActivityController<Activity> _controller;

    @Before
    public void loadModule() throws Throwable {
        _app = RuntimeEnvironment.getApplication();
        _settings = ModSettings.getNonExposedSettings(_app);
        // Loads the module before any hooked call below, so its hooks are registered when resume,
        // pause or touch run them.
        ModuleStart.loadModule(_app);
        _controller = Robolectric.buildActivity(Activity.class).create().start();
    }

    /**
     * Replaces the whole selection with this one package.
     */
    private void select(String packageName) {
        ArrayList<ScreenOnApp> apps = new ArrayList<>();
        apps.add(new ScreenOnApp(packageName));
        _settings.setSelectedScreenOnApps(apps);
    }

    private void resume() {
        // Runs the hooks registered for Activity.onResume with this activity as the receiver. The
        // Runnable stands in for the original method and performs the real resume through the
        // controller.
        XposedBridge.callHooked(Activity.class, "onResume", _controller.get(), new Runnable() {
            @Override
            public void run() {
                _controller.resume();
            }
        });
    }

    private void pause() {
        XposedBridge.callHooked(Activity.class, "onPause", _controller.get(), new Runnable() {
            @Override
            public void run() {
                _controller.pause();
            }
        });
    }

    private void touch() {
        // One down event at (1, 1), created once and passed to both views.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The window's root: shown, its parent is the window's ViewRootImpl. In one gesture the
        // touched child's handler runs first.
        View root = _controller.visible().get().getWindow().getDecorView();
        // The child is handled first and then the decor view, the order the comment above gives
        // for one gesture.
        for (View view : new View[]{((ViewGroup) root).getChildAt(0), root}) {
            // The empty Runnable means no real onTouchEvent runs; only the hooks see the event.
            XposedBridge.callHooked(View.class, "onTouchEvent", view, new Runnable() {
                @Override
                public void run() {
                }
            }, event);
        }
    }

    private boolean keepsScreenOn() {
        // Reads the current state of this activity's window through ModuleStart, so the assertions
        // check what the hook has set.
        return ModuleStart.keepsScreenOn(_controller.get());
    }

    /** Runs the next service the hook started, as the system would; returns its intent. */
    private Intent runStartedService(Class<? extends Service> serviceClass) {
        // getNextStartedService removes the intent it returns, so each call consumes one start.
        // Its class is checked before the service is run.
        Intent intent = shadowOf(_app).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        return intent;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) _app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void keepsScreenOnWhileSelectedAppIsResumed() {
        // The Activity runs in the app's own package, so selecting that package makes this
        // activity a selected app.
        select(_app.getPackageName());
        resume();
        assertTrue(keepsScreenOn());
        pause();
        assertFalse(keepsScreenOn());
    }

    @Test
    public void appDisabledInSettingsLeavesResumedActivitiesAlone() {
        select(_app.getPackageName());
        // The switch row on the settings screen turns the module off here; the second click
        // further down turns it back on.
        View appEnabled = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.appEnabledLayout);
        appEnabled.performClick();
        resume();
        assertFalse(keepsScreenOn());
        // A null result means the hook queued no service at all while disabled.
        assertNull("no suggestion or trial notice", shadowOf(_app).getNextStartedService());
        pause();
        appEnabled.performClick();
        resume();
        assertTrue(keepsScreenOn());
    }

    @Test
    public void timeoutClearsFlagAfterLastTouch() {
        select(_app.getPackageName());
        // With a 5-minute timeout, 4 minutes pass and then a touch restarts the count. After 4
        // more minutes, 8 in all, the screen is still on. One more minute makes 5 since the touch,
        // and the flag is cleared.
        _settings.setScreenOnTimeoutInMinutes(5);
        resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        touch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue("a touch restarts the timeout", keepsScreenOn());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(keepsScreenOn());
    }

    @Test
    public void timeoutZeroKeepsScreenOnWithoutLimit() {
        select(_app.getPackageName());
        // No timeout is set here, and 3 hours of idle time still leave the screen on.
        resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(3));
        assertTrue(keepsScreenOn());
    }

    @Test
    public void suggestionTapKeepsScreenOnForNow() throws Exception {
        // Nothing is selected, so resuming asks the suggestion service to show a notice for this
        // package instead of keeping the screen on.
        resume();
        Intent suggestion = shadowOf(_app).getNextStartedService();
        assertEquals(ScreenOnSuggestionNotificationService.class.getName(), suggestion.getComponent().getClassName());
        assertTrue(suggestion.getBooleanExtra("Show", false));
        assertEquals(_app.getPackageName(), suggestion.getStringExtra("package"));
        assertFalse(keepsScreenOn());

        // Sends the pending intent a tap on the suggestion would send; idling the looper delivers
        // it.
        NotificationBroker.getSetScreenOnPendingIntent(_app, _app.getPackageName()).send();
        shadowOf(getMainLooper()).idle();
        assertTrue(keepsScreenOn());
        // The tap also queued UpdateTempScreenOnAppService. Running it stores this package as the
        // temporary one, and waitFor polls until that value appears.
        runStartedService(UpdateTempScreenOnAppService.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _app.getPackageName().equals(_settings.getCurrentTempScreenOnPackage());
            }
        });

        pause();
        resume();
        // The selection is still empty, so only the stored temporary package can keep the screen
        // on after the pause and resume.
        assertTrue("the temporary package stays on for its next resume", keepsScreenOn());
        assertTrue(_settings.getSelectedScreenOnApps().isEmpty());
    }

    @Test
    public void suggestionActionAddsAppForGood() throws Exception {
        // The label given here must appear in the notification text.
        installPackage(OTHER_PACKAGE, "Reader");
        Intent intent = new Intent();
        intent.putExtra("Show", true);
        intent.putExtra("package", OTHER_PACKAGE);
        Robolectric.buildService(ScreenOnSuggestionNotificationService.class, intent).create().startCommand(0, 1);
        // The service posts its notification later, so this polls until a notification with that
        // id exists.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notification(0x7ffffb48) != null;
            }
        });
        Notification notification = notification(0x7ffffb48);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("Reader"));
        assertEquals("Add to selected applications", notification.actions[0].title.toString());

        // Sending the action's intent and idling the looper adds the package to the selection and
        // removes the notification.
        notification.actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(OTHER_PACKAGE, _settings.getSelectedScreenOnApps().get(0).getPackageName());
        assertNull(notification(0x7ffffb48));
    }

    @Test
    public void temporaryPackageIsResetOnScreenOffAnotherAppAndBoot() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("package", OTHER_PACKAGE);
        Robolectric.buildService(UpdateTempScreenOnAppService.class, intent).create().startCommand(0, 1);
        // Waits both for a ScreenOffReceiver to be registered and for the package to be stored, so
        // the screen-off broadcast below has a receiver to reach.
        Callable<Boolean> set = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowApplication.Wrapper wrapper : shadowOf(_app).getRegisteredReceivers()) {
                    if (wrapper.broadcastReceiver instanceof ScreenOffReceiver) {
                        return OTHER_PACKAGE.equals(_settings.getCurrentTempScreenOnPackage());
                    }
                }
                return false;
            }
        };
        Callable<Boolean> reset = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(_settings.getCurrentTempScreenOnPackage());
            }
        };
        waitFor(set);
        _app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        waitFor(reset);

        // Resuming this app while another package is the temporary one makes the hook start the
        // update service with an empty package, which clears it.
        _settings.setCurrentTempScreenOnPackage(OTHER_PACKAGE);
        resume();
        Intent update = runStartedService(UpdateTempScreenOnAppService.class);
        assertEquals("", update.getStringExtra("package"));
        waitFor(reset);

        _settings.setCurrentTempScreenOnPackage(OTHER_PACKAGE);
        // A completed boot also clears the temporary package.
        _app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        waitFor(reset);

        // the system restarts the killed service without an intent
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to a paused executor and runs only when runAll is called, so the
        // check right after runAll sees its finished result.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A null intent with start id 2; the assertion below expects the package to be cleared
        // even then.
        Robolectric.buildService(UpdateTempScreenOnAppService.class).create().get().onStartCommand(null, 0, 2);
        background.runAll();
        assertEquals("", _settings.getCurrentTempScreenOnPackage());
    }

    @Test
    public void expiredTrialShowsNoticeInsteadOfKeepingScreenOn() throws Exception {
        select(_app.getPackageName());
        // 31 days and one hour before now, just past the trial window.
        _settings.setFirstInstallDate(DateUtils.addMillis(new Date(), -31L * 24 * 3600 * 1000 - 3600 * 1000));
        resume();
        assertFalse(keepsScreenOn());
        // Instead of setting the flag, the resume queued TrialExpiredNotificationService with Show
        // set to true.
        Intent show = runStartedService(TrialExpiredNotificationService.class);
        assertTrue(show.getBooleanExtra("Show", false));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notification(NotificationBroker.TRIAL_EXPIRED_NOTIFICATION_ID) != null;
            }
        });
        assertEquals("Trial expired", notification(NotificationBroker.TRIAL_EXPIRED_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));

        pause();
        // Pausing queues the same service again, and running it removes the notice.
        runStartedService(TrialExpiredNotificationService.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notification(NotificationBroker.TRIAL_EXPIRED_NOTIFICATION_ID) == null;
            }
        });
    }

    /** Day 30 after the first install is still in the trial, day 31 is not, unless the stored licence result is 1. */
    @Test
    public void trialWindowAndStoredLicenceResult() {
        select(_app.getPackageName());
        long day = 24L * 3600 * 1000;
        // Each case is days since install, stored licence result and the expected flag. 30 days
        // keeps the screen on and 31 does not. At 31 days, result 1 keeps it on and result 2 does
        // not.
        Object[][] cases = {{30, 0, true}, {31, 0, false}, {31, 1, true}, {31, 2, false}};
        for (Object[] c : cases) {
            // The extra hour puts each install date one hour past the whole number of days, for
            // example 30 days and 1 hour for the first case.
            _settings.setFirstInstallDate(DateUtils.addMillis(new Date(), -(Integer) c[0] * day - 3600 * 1000));
            _settings.setLastLVResult((Integer) c[1]);
            resume();
            assertEquals("day " + c[0] + ", result " + c[1], c[2], keepsScreenOn());
            // Pausing between cases clears the flag, so each resume is judged on its own.
            pause();
        }
    }

    /** The hook reads what the app saves; an entry without a package name ends the reading there. */
    @Test
    public void selectedAppsRoundTripToTheHooksReader() {
        ArrayList<ScreenOnApp> apps = new ArrayList<>();
        apps.add(new ScreenOnApp("com.example.a"));
        apps.add(new ScreenOnApp("com.example.b"));
        _settings.setSelectedScreenOnApps(apps);
        // The hook's reader sees the list the app saved, in the same order.
        assertEquals("[com.example.a, com.example.b]", ModSettings.getXposedReadonlySettings().getSelectedScreenOnApps().toString());

        // Writes the stored JSON directly with an empty middle entry. Reading stops at that entry,
        // so com.example.c is never returned.
        ModSettings.createWriteablePreferences(_app).edit()
                .putString("SelectedScreenOnApps", "[{\"PackageName\":\"com.example.a\"},{},{\"PackageName\":\"com.example.c\"}]").commit();
        assertEquals("[com.example.a]", ModSettings.getXposedReadonlySettings().getSelectedScreenOnApps().toString());
    }
}
