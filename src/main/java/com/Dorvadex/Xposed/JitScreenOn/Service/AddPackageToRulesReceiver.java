/*
 * Handles a tap on the add action of the suggestion notification. It reads the package name from
 * the "package" extra and appends it to the selected screen-on apps stored in ModSettings. It then
 * sends the set-screen-on broadcast for that package and shows a toast.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;

import java.util.ArrayList;

public class AddPackageToRulesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String packageToAdd = intent.getStringExtra("package");

            // An empty name or a package that isn't installed is only logged.
            if (!TextUtils.isEmpty(packageToAdd) && Utils.isPackageInstalled(context, packageToAdd)) {
                ModSettings mainSettings = ModSettings.getNonExposedSettings(context);

                ArrayList<ScreenOnApp> currentPackages = mainSettings.getSelectedScreenOnApps();
                // Nothing here checks whether the package is already in the list, so a repeated
                // tap appends a second entry.
                currentPackages.add(new ScreenOnApp(packageToAdd));

                mainSettings.setSelectedScreenOnApps(currentPackages);

                // The same Action_ broadcast as the notification's body tap, so the package is
                // also kept on right away.
                context.sendBroadcast(NotificationBroker.getSetScreenOnIntent(packageToAdd));

                Toast.makeText(context, Utils.getApplicationNameFromPackageName(context, packageToAdd) + " added to selected screen-on applications", Toast.LENGTH_SHORT).show();
            } else {
                LogProxy.e("Package " + packageToAdd + " is empty or not installed");
            }
        } catch (Throwable t) {
            LogProxy.e("Error in add rule from notification receiver", t);
        } finally {
            // Runs after success, after rejected input and after an exception alike, so the
            // suggestion never stays up after this receiver runs.
            NotificationBroker.dismissScreenOnSuggestionNotification(context);
        }
    }
}
