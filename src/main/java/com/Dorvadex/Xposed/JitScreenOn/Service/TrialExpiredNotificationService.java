package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.Dorvadex.Xposed.JitScreenOn.Data.Constants;

/**
 * Started by the hook when a selected app resumes or pauses after the trial has expired: shows
 * ("Show" true) or clears the trial-expired notification.
 */
public class TrialExpiredNotificationService extends Service {
    /**
     * The system creates services through a public no-argument constructor.
     */
    public TrialExpiredNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the notification work is moved onto the
        // AsyncTask executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A missing "Show" extra reads as false, which clears the notification.
                if (intent.getBooleanExtra(Constants.TRIAL_EXPIRED_NOTIFICATION_SHOW_OR_CANCEL_KEY, false)) {
                    NotificationBroker.PublishTrialExpiredNotification(TrialExpiredNotificationService.this);
                } else {
                    NotificationBroker.CancelTrialExpiredNotification(TrialExpiredNotificationService.this);
                }

                return null;
            }
        }.execute();

        // Nothing here calls stopSelf, so the service stays started once the work is done.
        return super.onStartCommand(intent, flags, startId);
    }
}
