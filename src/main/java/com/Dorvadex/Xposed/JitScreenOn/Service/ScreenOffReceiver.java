/*
 * One-shot listener that UpdateTempScreenOnAppService registers whenever it stores a temporary
 * screen-on package. On the first screen-off broadcast it clears that package in ModSettings, if
 * one is set, and then unregisters itself. Each registration therefore resets the package at most
 * once; a failed unregister is only logged.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            if (!TextUtils.isEmpty(ModSettings.getNonExposedSettings(context).getCurrentTempScreenOnPackage())) {
                LogProxy.d("Screen is turning off, resetting temp screen on package from " + ModSettings.getNonExposedSettings(context).getCurrentTempScreenOnPackage() + " to none");

                ModSettings.getNonExposedSettings(context).setCurrentTempScreenOnPackage("");
            }

            try {
                context.unregisterReceiver(this);
            }
            catch(Throwable t) {
                LogProxy.e("Error un-registering screen-off receiver", t);
            }
        }
    }
}
