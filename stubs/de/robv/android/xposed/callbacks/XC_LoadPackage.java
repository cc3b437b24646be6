/*
 * Stand-in for the Xposed framework API (a host program these machines lack): what is handed to
 * handleLoadPackage.
 */
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {
    /**
     * Xposed's also carries the class loader.
     */
    public static class LoadPackageParam {
        /** The loaded package. */
        public String packageName;
    }
}
