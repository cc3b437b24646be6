/*
 * Static helpers for the UI: finding the app's storage folder, opening the store listing of the
 * license package, and emailing a debug report. The report path runs on the UI thread first, where
 * it locks the screen orientation and shows a spinner that cannot be cancelled. After 500 ms it
 * starts a worker thread that exports the log database to a zip. Both the success and the failure
 * branch then go back to the UI thread to restore rotation and dismiss the dialog; only the
 * success branch also sends the mail intent.
 */
package com.Dorvadex.Xposed.JitScreenOn.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Log.DBLogger;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.App.JitScreenOnApplication;
import com.Dorvadex.Xposed.JitScreenOn.R;

import java.io.File;
import java.util.Date;

public class AppUtils {
    private static ClassLogger _logger = new ClassLogger(AppUtils.class, "UI");

    public static String getAppFolder(){
        final File appDir = DorvadexApplication.getCurrent().getDefaultAppFolder();
        // A single mkdir is tried and its result is ignored, so parent folders are not created and
        // the returned path may not exist.
        if(!appDir.isDirectory()){
            appDir.mkdir();
        }

        return appDir.getAbsolutePath();
    }

    public static void getFullVersion(final Context context){
        final String packageName = JitScreenOnApplication.getCurrent().getLicensePackageName();
        String url;

        // Any exception from this lookup sends the user to the web URL instead of the market:
        // scheme.
        try{
            // Check if the Play Store is installed on the device.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + packageName;
        } catch (Exception e){
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }

        // Open marketplace in a new task.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows this to start from a non-activity context; CLEAR_WHEN_TASK_RESET removes
        // the store screen from this task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        context.startActivity(intent);
    }

    public static void sendDebugReport(final Activity activity, final String title){
        // The auto-rotate setting is read before the orientation is locked, because the lock would
        // otherwise hide what to restore.
        final boolean sysAutoRotate = Utils.isScreenRotationOn(activity);
        // Locks the activity to its current orientation so that a rotation during the export
        // cannot recreate it under the dialog and the pending callbacks.
        activity.setRequestedOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.show();

        final Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // Gives the worker thread a Looper; the loop itself is never started.
                Looper.prepare();

                // Create the app folder if it does not exist.
                final String appFolder = AppUtils.getAppFolder();
                final File folder = new File(appFolder);
                folder.mkdir();

                // Export database to zip file.
                final String outputFolder = AppUtils.getAppFolder();
                // The zip is written into the same app folder that was created just above.
                final String filename = DBLogger.getInstance().exportDBToZipFile(outputFolder);
                // An empty name means the export failed; the dialog is then closed and rotation
                // released without a mail.
                if(!filename.equals("")){
                    final Uri uriToZip = Uri.fromFile(new File(filename));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Restore sensor-based rotation if system auto-rotate is on.
                            if(sysAutoRotate){
                                // The lock is lifted only when auto-rotate was on; otherwise the
                                // activity stays fixed in the orientation chosen at the start.
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }

                            final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                            email.setType("message/rfc822");
                            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                            // The subject holds the app name, the given title and the current day,
                            // month, hour and minute, separated by underscores.
                            email.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("%s %s (%s)",
                                    activity.getString(R.string.app_name),
                                    title,
                                    DateFormat.format("dd_MM_HH_mm", new Date()).toString()));
                            email.putExtra(android.content.Intent.EXTRA_STREAM, uriToZip);

                            // Without a mail client startActivity throws, so a short toast is
                            // shown instead and the dialog is still dismissed below.
                            try {
                                activity.startActivity(email);
                            } catch (ActivityNotFoundException ex){
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.missing_email_clients), Toast.LENGTH_SHORT).show();
                            }

                            progressDialog.dismiss();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(sysAutoRotate){
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        };

        // new Handler() binds to the calling thread's Looper, so this method must be called from
        // the UI thread; the worker thread then starts 500 ms after the dialog is shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {

                new Thread(runnable).start();
            }
        }, 500);
    }
}
