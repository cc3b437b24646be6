/*
 * Stand-in for the Xposed framework API (a host program these machines lack): a hook's callback,
 * run by the host after the hooked method has returned.
 */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        /** The object the hooked method ran on. */
        public Object thisObject;
        /** The arguments of the call. */
        public Object[] args;
    }
}
