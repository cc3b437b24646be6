/*
 * Sends each message to two logs: logcat under the tag JitScreenOn, and the Xposed log with a
 * bracketed prefix. Error messages are marked [ERROR] there and, when a Throwable is given,
 * followed by the text from Utils.getExceptionString.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.util.Log;

import com.Dorvadex.Shared.Utils.Utils;

import de.robv.android.xposed.XposedBridge;

public class LogProxy
{
    public static void d(String s)
    {
        Log.d("JitScreenOn", s);
        XposedBridge.log("[JitScreenOn] " + s);
    }

    public static void e(String s)
    {
        Log.e("JitScreenOn", s);
        XposedBridge.log("[JitScreenOn][ERROR] " + s);
    }

    public static void e(String s, Throwable e)
    {
        Log.e("JitScreenOn", s, e);
        XposedBridge.log("[JitScreenOn][ERROR] " + s + ", Exception: " + Utils.getExceptionString(e));
    }
}
