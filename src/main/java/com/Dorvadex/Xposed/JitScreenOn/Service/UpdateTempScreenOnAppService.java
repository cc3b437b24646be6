/*
 * Stores the "package" extra as the temporary screen-on package in ModSettings, working on an
 * AsyncTask thread. When the name isn't empty, it also registers a ScreenOffReceiver so the value
 * is cleared at the next screen-off. onBind returns null, so the service is used only through
 * start commands.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

public class UpdateTempScreenOnAppService extends Service {
    public UpdateTempScreenOnAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {


                // A restart after the process was killed brings no intent and nothing to store.
                if (intent != null) {
                    updateTempScreenOnApp(UpdateTempScreenOnAppService.this, intent);
                }


                return null;
            }
        }.execute();

        // Default return value (sticky): a restart brings a null intent, which the task skips.
        return super.onStartCommand(intent, flags, startId);
    }

    private void updateTempScreenOnApp(final Context context, Intent intent) {
        long start = System.currentTimeMillis();
        String packageName = intent.getStringExtra("package");

        // Written even when null or empty, which is how a start without a package clears the
        // stored value.
        ModSettings.getNonExposedSettings(this).setCurrentTempScreenOnPackage(packageName);

        if (!TextUtils.isEmpty(packageName)) {
            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                ScreenOffReceiver receiver = new ScreenOffReceiver();
                // A new receiver is registered on each non-empty update; each one unregisters
                // itself after its first screen-off.
                registerReceiver(receiver, filter);
            }
            catch(Throwable t) {
                LogProxy.e("Error registering screen-off receiver", t);
            }
        }

        long ts = System.currentTimeMillis() - start;

        // Only updates slower than 100 ms are logged.
        if (ts > 100) {
            LogProxy.d("UpdateTempScreenOnAppService took " + ts + "ms");
        }
    }
}
