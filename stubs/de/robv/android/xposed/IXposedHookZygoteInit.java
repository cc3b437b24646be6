/*
 * Stand-in for the Xposed framework API (a host program these machines lack): the part of it that
 * JitScreenOnHook calls. The framework calls initZygote once when the zygote starts.
 */
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    class StartupParam {
        /** Path of the module's apk. */
        public String modulePath;
    }
}
