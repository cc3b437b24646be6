/*
 * On boot, clears the temporary screen-on package stored in ModSettings and then calls getReady on
 * the shared Scheduler. The ScreenOffReceiver that normally resets this package is registered at
 * runtime and doesn't outlive a reboot.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Dorvadex.Shared.Schedule.Scheduler;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogProxy.d("BootCompleteReceiver.onReceive");

        //reset the temporary screen-on package after a reboot
        ModSettings.getNonExposedSettings(context).setCurrentTempScreenOnPackage("");

        Scheduler.getInstance().getReady(context);
    }
}
