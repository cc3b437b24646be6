package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.Dorvadex.Xposed.JitScreenOn.Data.Constants;

/**
 * Started by the hook from a resumed or paused app that is not selected: shows ("Show" true) or
 * clears the suggestion to keep the screen on for the "package" extra.
 */
public class ScreenOnSuggestionNotificationService extends Service {
    /**
     * The system creates services through a public no-argument constructor.
     */
    public ScreenOnSuggestionNotificationService() {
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
                // A missing "Show" extra reads as false, which clears the suggestion.
                boolean show = intent.getBooleanExtra(Constants.SCREEN_ON_SUGGESTION_NOTIFICATION_SHOW_OR_CANCEL_KEY, false);
                String packageName = intent.getStringExtra(Constants.SCREEN_ON_SUGGESTION_NOTIFICATION_PACKAGE_NAME_KEY);

                NotificationBroker.updateScreenOnSuggestionNotification(ScreenOnSuggestionNotificationService.this, packageName, show);

                return null;
            }
        }.execute();

        // Nothing here calls stopSelf, so the service stays started once the work is done.
        return super.onStartCommand(intent, flags, startId);
    }
}
