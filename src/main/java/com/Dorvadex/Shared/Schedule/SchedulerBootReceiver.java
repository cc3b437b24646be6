package com.Dorvadex.Shared.Schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Dorvadex.Shared.Log.ClassLogger;

/**
 * Scheduler powered receiver mainly used to reactivate tasks upon boot
 */
public class SchedulerBootReceiver extends BroadcastReceiver {
    /**
     * Class logger
     */
    private ClassLogger _logger;

    /**
     * Ctor
     */
    public SchedulerBootReceiver(){
        _logger = new ClassLogger(SchedulerBootReceiver.class, "Schedule");
    }

    /**
     * On receive override
     * @param context  context
     * @param intent   intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        _logger.d("SchedulerBootReceiver.onReceive");

        // The application context is passed so that a receiver-scoped context is not held beyond
        // onReceive.
        Scheduler.getInstance().getReady(context.getApplicationContext());
    }
}
