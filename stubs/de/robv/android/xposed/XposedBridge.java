/*
 * Stand-in for the Xposed framework API (a host program these machines lack): the module's log, and
 * the host's part that runs the kept hooks when a hooked method returns.
 */
package de.robv.android.xposed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class XposedBridge {
    private static final HashMap<String, ArrayList<XC_MethodHook>> _hooks = new HashMap<>();

    /** Writes to the framework's log, here logcat under the tag "Xposed". */
    public static void log(String text) {
        Log.i("Xposed", text);
    }

    static synchronized void addHook(Class<?> clazz, String methodName, XC_MethodHook hook) {
        // Keyed by name, so overloads share hooks; Xposed hooks one method.
        String key = clazz.getName() + "#" + methodName;
        if (!_hooks.containsKey(key)) {
            _hooks.put(key, new ArrayList<XC_MethodHook>());
        }
        // A process loads the module once, so a callback of the same class replaces the earlier one.
        ArrayList<XC_MethodHook> hooks = _hooks.get(key);
        for (int i = hooks.size() - 1; i >= 0; i--) {
            if (hooks.get(i).getClass() == hook.getClass()) {
                hooks.remove(i);
            }
        }
        hooks.add(hook);
    }

    /**
     * The host's part: runs the original call, then each hook kept for clazz.methodName with
     * thisObject and args, as the framework does when a hooked method returns. A hook that throws
     * is logged, not passed on.
     */
    public static void callHooked(Class<?> clazz, String methodName, Object thisObject, Runnable original, Object... args) {
        original.run();
        ArrayList<XC_MethodHook> hooks;
        synchronized (XposedBridge.class) {
            hooks = _hooks.get(clazz.getName() + "#" + methodName);
            hooks = hooks == null ? new ArrayList<XC_MethodHook>() : new ArrayList<>(hooks);
        }
        for (XC_MethodHook hook : hooks) {
            XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
            param.thisObject = thisObject;
            param.args = args;
            try {
                // Xposed would also call beforeHookedMethod first.
                hook.afterHookedMethod(param);
            } catch (Throwable t) {
                log("Error in hook of " + clazz.getName() + "#" + methodName + ": " + Log.getStackTraceString(t));
            }
        }
    }
}
