/*
 * Stand-in for the Xposed framework API (a host program these machines lack): the framework calls
 * handleLoadPackage when an app's package is loaded.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam loadPackageParam) throws Throwable;
}
