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

import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;
import com.Dorvadex.Xposed.JitScreenOn.Service.NotificationBroker;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import de.robv.android.xposed.XposedBridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module in a hooked app: the hook is loaded as the framework loads it, and the host's part
 * runs its hooks when an activity resumes, pauses or is touched.
 */
@RunWith(RobolectricTestRunner.class)
public class HookTest extends TestSupport {
    private static final String OTHER_PACKAGE = "com.example.reader";
    private Application _app;
    private ModSettings _settings;
    private ActivityController<Activity> _controller;

    @Before
    public void loadModule() throws Throwable {
        _app = RuntimeEnvironment.getApplication();
        _settings = ModSettings.getNonExposedSettings(_app);
        ModuleStart.loadModule(_app);
        _controller = Robolectric.buildActivity(Activity.class).create().start();
    }

    private void select(String packageName) {
        ArrayList<ScreenOnApp> apps = new ArrayList<>();
        apps.add(new ScreenOnApp(packageName));
        _settings.setSelectedScreenOnApps(apps);
    }

    private void resume() {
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
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        XposedBridge.callHooked(View.class, "onTouchEvent", new View(_controller.get()), new Runnable() {
            @Override
            public void run() {
            }
        }, event);
    }

    private boolean keepsScreenOn() {
        return ModuleStart.keepsScreenOn(_controller.get());
    }

    /** Runs the next service the hook started, as the system would; returns its intent. */
    private Intent runStartedService(Class<? extends Service> serviceClass) {
        Intent intent = shadowOf(_app).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        return intent;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) _app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void keepsScreenOnWhileSelectedAppIsResumed() {
        select(_app.getPackageName());
        resume();
        assertTrue(keepsScreenOn());
        pause();
        assertFalse(keepsScreenOn());
    }

    @Test
    public void timeoutClearsFlagAfterLastTouch() {
        select(_app.getPackageName());
        _settings.setScreenOnTimeoutInMinutes(5);
        resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        touch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue("a touch restarts the timeout", keepsScreenOn());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(keepsScreenOn());
    }

    @Test
    public void timeoutZeroKeepsScreenOnWithoutLimit() {
        select(_app.getPackageName());
        resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(3));
        assertTrue(keepsScreenOn());
    }
}
