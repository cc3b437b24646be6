/*
 * Runs the license check on a schedule. schedulePeriodicLV and postLV hand the shared Scheduler a
 * SchedulerTask that fires LV_SERVICE_BROADCAST_NAME at a chosen time, and onReceive answers by
 * initialising AppLicenseManager. Each listener outcome passes a result code to setLV. setLV saves
 * the time and code in ModSettings and queues the next run, so each completed check schedules the
 * one after it.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Dorvadex.Shared.Licensing.AppLicenseManager;
import com.Dorvadex.Shared.Licensing.IAppLicenseManagerInitListener;
import com.Dorvadex.Shared.Schedule.Scheduler;
import com.Dorvadex.Shared.Schedule.SchedulerTask;
import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

import java.util.Date;

public class PeriodicLVReceiver extends BroadcastReceiver {

    public static final String LV_SERVICE_TASK_TAG = "LV_SERVICE";
    public static final String LV_SERVICE_BROADCAST_NAME = "LV_SERVICE_INTERVAL_TRIGGERED_BROADCAST";
    public static final long LV_SERVICE_TASK_ID = 1;

    public static void schedulePeriodicLV() {
        Date nextTime = null;

        // Four hours after DateUtils.roundHour(now); e.g. if that yields 10:00, the next run is at
        // 14:00. 4 * 60 * 60 * 1000 is 14,400,000 ms, well within int range.
        nextTime = DateUtils.addMillis(DateUtils.roundHour(new Date()), 4 * 60 * 60 * 1000);

        scheduleLVToSpecifiedTime(nextTime);
    }

    public static void postLV() {
        // One second out, so a change to a license package is checked almost at once.
        Date nextTime = DateUtils.addMillis(new Date(), 1000);

        scheduleLVToSpecifiedTime(nextTime);
    }

    private static void scheduleLVToSpecifiedTime(Date nextTime) {
        // Every call uses the same tag and task id 1, whichever time is passed.
        Scheduler.getInstance().set(new SchedulerTask(
                LV_SERVICE_TASK_TAG,
                LV_SERVICE_TASK_ID,
                LV_SERVICE_TASK_TAG,
                LV_SERVICE_BROADCAST_NAME,
                nextTime,
                true
                ));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogProxy.d("PeriodicLVReceiver.onReceive");


        // Result codes: 1 on success, 0 when no license is found, and 2 for an invalid license, an
        // error or missing features.
        AppLicenseManager.getInstance().init(context, new IAppLicenseManagerInitListener() {
            @Override
            public void onSuccess() {
                setLV(context, 1);
            }

            @Override
            public void onLicenseNotValid() {
                setLV(context, 2);
            }

            @Override
            public void onLicenseNotFound()
            {
                setLV(context, 0);
            }

            @Override
            public void onError() {
                setLV(context, 2);
            }

            @Override
            public void onFeaturesNotFound() {
                setLV(context, 2);
            }
        }, true);
    }

    public static void setLV(Context context, int appLV) {
        LogProxy.d("PeriodicLVReceiver.setLV: " + appLV);

        ModSettings modSettings = ModSettings.getNonExposedSettings(context);

        modSettings.setLastLVDate(new Date());
        modSettings.setLastLVResult(appLV);

        schedulePeriodicLV();
    }
}
