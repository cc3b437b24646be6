/*
 * When the action com.uiapps.alarmclock.SCHEDULER_READY_BROADCAST arrives, matched ignoring case,
 * starts the license check chain through PeriodicLVReceiver.schedulePeriodicLV; any other action
 * is ignored.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SchedulerReadyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.uiapps.alarmclock.SCHEDULER_READY_BROADCAST")) {
            LogProxy.d("SchedulerReadyReceiver.onReceive");
            PeriodicLVReceiver.schedulePeriodicLV();
        }
    }
}
