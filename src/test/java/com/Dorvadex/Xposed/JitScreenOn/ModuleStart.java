/*
 * Drives the module's hook under Robolectric the way the Xposed framework would. The hook class is
 * read from the assets and instantiated, then given its zygote and package-load callbacks. The
 * app's own package is then saved as the selected app, and an activity is resumed and paused
 * through XposedBridge.callHooked. The window's keep-screen-on flag is printed after each step
 * rather than asserted, so the run reports behaviour without failing on it. The selection is saved
 * before the activity is built, so it is already stored when the hooked onResume runs.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Plays the Xposed framework's part, which these machines lack: loads the hook class named in
 * assets/xposed_init, calls initZygote and handleLoadPackage, then resumes and pauses an activity
 * of a selected package through the stand-in host and prints FLAG_KEEP_SCREEN_ON each time.
 * Run with: mvn -q test-compile exec:exec -Dstart=com.Dorvadex.Xposed.JitScreenOn.ModuleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStart {
    public static void main(String[] args) {
        // Hands this class to AppStart.run, so the test body can also be started as a plain
        // program, as the class comment's command shows.
        AppStart.run(ModuleStart.class);
    }

    /** Loads the module as the framework does and returns its hook. */
    static Object loadModule(Context context) throws Throwable {
        // Only the first line of xposed_init is read and then trimmed, so a trailing newline or
        // spaces don't reach Class.forName. An empty asset makes readLine return null, and the
        // trim then throws.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("xposed_init")));
        String hookClass = reader.readLine().trim();
        reader.close();
        // newInstance needs a no-argument constructor. The two casts below need the class to
        // implement both hook interfaces, otherwise a ClassCastException ends the run.
        Object hook = Class.forName(hookClass).newInstance();

        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        // The module path is this app's own code path, because the module and the host under test
        // are the same package here.
        startupParam.modulePath = context.getPackageCodePath();
        ((IXposedHookZygoteInit) hook).initZygote(startupParam);

        XC_LoadPackage.LoadPackageParam loadPackageParam = new XC_LoadPackage.LoadPackageParam();
        // handleLoadPackage is given this app's own package name, so the hook treats the test app
        // as the package being loaded.
        loadPackageParam.packageName = context.getPackageName();
        ((IXposedHookLoadPackage) hook).handleLoadPackage(loadPackageParam);
        return hook;
    }

    static boolean keepsScreenOn(Activity activity) {
        // Masks the window flags with FLAG_KEEP_SCREEN_ON; any nonzero result means the flag is
        // set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void start() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Loaded hook " + loadModule(context).getClass().getName());

        // the picker's way of saving a selection
        ArrayList<ScreenOnApp> apps = new ArrayList<>();
        apps.add(new ScreenOnApp(context.getPackageName()));
        ModSettings.getNonExposedSettings(context).setSelectedScreenOnApps(apps);
        System.out.println("Selected " + context.getPackageName());

        // The activity is only created and started here; resume and pause are left to callHooked
        // below.
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        Activity activity = controller.get();
        // Runs controller.resume through callHooked with Activity.onResume as the named method, so
        // hooks on that method see this activity.
        XposedBridge.callHooked(Activity.class, "onResume", activity, new Runnable() {
            @Override
            public void run() {
                controller.resume();
            }
        });
        System.out.println("After onResume, FLAG_KEEP_SCREEN_ON: " + keepsScreenOn(activity));
        // The same pattern for onPause, after the first print, so each print reflects one
        // lifecycle step.
        XposedBridge.callHooked(Activity.class, "onPause", activity, new Runnable() {
            @Override
            public void run() {
                controller.pause();
            }
        });
        System.out.println("After onPause, FLAG_KEEP_SCREEN_ON: " + keepsScreenOn(activity));
    }
}
