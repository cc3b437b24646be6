/*
 * Reads the package name from the scheme-specific part of the broadcast's data URI. When it
 * matches either of the two license packages, ignoring case, asks PeriodicLVReceiver for a license
 * check one second from now. A broadcast without data fails on the null URI and is only logged.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Uri uri = intent.getData();
            String pkg = uri.getEncodedSchemeSpecificPart();

            LogProxy.d("PackageReceiver.onReceive, action: " + intent.getAction() + ", package: " + pkg);

            if (pkg.equalsIgnoreCase("com.Dorvadex.Xposed.JitScreenOn.License") || pkg.equalsIgnoreCase("com.Dorvadex.Xposed.XNotifications.License")) {
                PeriodicLVReceiver.postLV();
            }
        }
        catch (Throwable t) {
            LogProxy.e("Error in PackageReceiver.onReceive", t);
        }
    }
}
