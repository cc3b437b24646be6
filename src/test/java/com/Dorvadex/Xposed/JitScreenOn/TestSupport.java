package com.Dorvadex.Xposed.JitScreenOn;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.Dorvadex.Shared.Licensing.AppLicenseManager;
import com.Dorvadex.Shared.Log.DBLogger;
import com.Dorvadex.Shared.Schedule.Scheduler;
import com.Dorvadex.Shared.Utils.DateTimeUtils;
import com.Dorvadex.Xposed.JitScreenOn.Fragments.MainFragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests. Robolectric makes a new application for each test, but the program's
 * singletons and per-process statics outlive it within the JVM, as they would outlive an activity
 * in one process; each test starts them afresh, as a new process would.
 */
public abstract class TestSupport {
    @Before
    public void startProcess() {
        // Cleared together with the instance so that no logger cached by an earlier test is handed
        // out again.
        ReflectionHelpers.setStaticField(DBLogger.class, "_instance", null);
        ((Hashtable<?, ?>) ReflectionHelpers.getStaticField(DBLogger.class, "_loggersCache")).clear();
        ReflectionHelpers.setStaticField(DateTimeUtils.class, "_instance", null);
        ReflectionHelpers.setStaticField(Scheduler.class, "_instance", null);
        ReflectionHelpers.setStaticField(AppLicenseManager.class, "_instance", null);
        // The hook's statics are set back to the values a fresh class load would give them: null,
        // and 0 for the restart time.
        ReflectionHelpers.setStaticField(JitScreenOnHook.class, "_receiver", null);
        ReflectionHelpers.setStaticField(JitScreenOnHook.class, "_screenOnWindow", null);
        ReflectionHelpers.setStaticField(JitScreenOnHook.class, "_lastScreenOnTimeoutRestart", 0L);
        ReflectionHelpers.setStaticField(MainFragment.class, "_isLicenseVerificationDialogDisplayed", false);
        ReflectionHelpers.setStaticField(MainFragment.class, "_sendingDebugReport", false);
    }

    /** Installs a package with that label, as the device's package manager would list it. */
    public static void installPackage(String packageName, String label) {
        // The label is set on applicationInfo because a package's label is read from there; a
        // nonLocalizedLabel is returned as it is, without a resource lookup.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** Waits up to 5 s for work on another thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is called once more after the loop, so it runs at least twice even when it
        // is already true, and it must have no side effects. A result that turns true right at the
        // deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
