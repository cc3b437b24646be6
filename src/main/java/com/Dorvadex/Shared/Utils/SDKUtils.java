/*
 * Reports whether the running platform is API level 14, Ice Cream Sandwich, or newer.
 */
package com.Dorvadex.Shared.Utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public class SDKUtils {
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
