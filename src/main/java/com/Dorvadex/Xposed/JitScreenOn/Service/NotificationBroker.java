/*
 * Builds, posts and clears this app's notifications: two trial notices that open MainActivity, and
 * a suggestion to keep the screen on for the foreground app. The suggestion always uses one fixed
 * id, so updateScreenOnSuggestionNotification first cancels the previous one and
 * dismissScreenOnSuggestionNotification removes it. Tapping its body sends the broadcast built by
 * getSetScreenOnIntent. Its add action targets AddPackageToRulesReceiver, which reuses
 * getSetScreenOnIntent and then dismisses the notification. Every public method that posts or
 * cancels catches any Throwable and logs it through LogProxy.
 */
package com.Dorvadex.Xposed.JitScreenOn.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Shared.Utils.NotificationHelper;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.App.JitScreenOnApplication;
import com.Dorvadex.Xposed.JitScreenOn.MainActivity;
import com.Dorvadex.Xposed.JitScreenOn.R;

import java.util.Date;

public class NotificationBroker
{
    public static final int TRIAL_ABOUT_TO_EXPIRE_NOTIFICATION_ID = 1207;
    /**
     * Same value, 1207, as TRIAL_ABOUT_TO_EXPIRE_NOTIFICATION_ID, so posting either trial notice
     * replaces the other and either cancel method removes whichever one is shown.
     */
    public static final int TRIAL_EXPIRED_NOTIFICATION_ID = 1207;

    public static void PublishTrialExpiredNotification(final Context ctx)
    {
        try
        {
            String ringTone = "";
            Intent notificationIntent = new Intent(ctx, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings a running MainActivity to the front and drops
            // activities above it, instead of stacking a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The current time cast to int is the request code, so each post gets its own
            // PendingIntent instead of matching an earlier one; the cast keeps only the low 32
            // bits of the millisecond count.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int) System
                    .currentTimeMillis(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String contentTitle = ctx.getString(R.string.trial_expired);
            String contentText = ctx.getString(R.string.jit_screen_on_is_disabled);

            NotificationHelper.raiseNotification(ctx,
                    TRIAL_EXPIRED_NOTIFICATION_ID,
                    R.drawable.ic_warning_white_48dp, "",
                    contentTitle,
                    contentText, contentIntent, null,
                    false, true, false, ringTone, false, null);
        }
        catch (Throwable t)
        {
            LogProxy.e("Error raising trial expired notification", t);
        }
    }

    public static void CancelTrialExpiredNotification(final Context ctx)
    {
        try
        {
            NotificationHelper.clearNotification(ctx,
                    TRIAL_EXPIRED_NOTIFICATION_ID);
        }
        catch (Throwable t)
        {
            LogProxy.e("Error dismissing trial expired notification", t);
        }
    }


    public static void CancelTrialAboutToExpiredNotification(final Context ctx)
    {
        try
        {
            NotificationHelper.clearNotification(ctx,
                    TRIAL_ABOUT_TO_EXPIRE_NOTIFICATION_ID);
        }
        catch (Throwable t)
        {
            LogProxy.e("Error dismissing trial expired notification", t);
        }
    }
    public static void PublishTrialAboutToExpiredNotification(
            final Context ctx)
    {
        try
        {
            String ringTone = "";
            // Same MainActivity intent and time-based request code as the expired notice.
            Intent notificationIntent = new Intent(ctx, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int) System
                    .currentTimeMillis(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String contentTitle = ctx.getString(R.string.app_name);
            // Trial end is the first install date plus the trial length in milliseconds. The 24L
            // keeps that product in long arithmetic, since 25 days is 2,160,000,000 ms, above the
            // int maximum of 2,147,483,647. The DateUtils.diff result is divided by 8.64E07, the
            // milliseconds in a day, and rounded: a diff of 216,000,000 ms gives 2.5, which rounds
            // to 3 days.
            long currentDays = Math.round(DateUtils.diff(DateUtils.addMillis(JitScreenOnApplication.getCurrent().getFirstInstallDate(), JitScreenOnApplication.getCurrent().getTrialPeriodInDays() * 24L * 3600 * 1000), new Date()) / 8.64E07);

            String contentText = String.format("Trial will expired in %d days", (currentDays));


            NotificationHelper.raiseNotification(ctx,
                    TRIAL_ABOUT_TO_EXPIRE_NOTIFICATION_ID,
                    R.drawable.ic_launcher_bw, "",
                    contentTitle,
                    contentText, contentIntent, null,
                    false, true, false, ringTone, false, null);
        }
        catch (Throwable t)
        {
            LogProxy.e("Error raising trial almost expired notification", t);
        }
    }



    public static void dismissScreenOnSuggestionNotification(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Same fixed id that updateScreenOnSuggestionNotification posts under.
            notificationManager.cancel(0x7ffffb48);
        }
        catch (Throwable t) {
            LogProxy.e("Error dismissing screen on suggestion notification", t);
        }
    }

    public static void updateScreenOnSuggestionNotification(Context context, String packageName, boolean isScreenOnEligible) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The old suggestion is removed first, so an ineligible package leaves no suggestion
            // shown at all.
            notificationManager.cancel(0x7ffffb48);

            // No suggestion for ineligible or empty packages, for this app itself or for the
            // current launcher; the comparisons ignore case.
            if (isScreenOnEligible && !TextUtils.isEmpty(packageName) && !packageName.equalsIgnoreCase("com.Dorvadex.Xposed.JitScreenOn") && !packageName.equalsIgnoreCase(Utils.getLauncherPackageName(context))) {

                String appName = Utils.getApplicationNameFromPackageName(context, packageName);
                String contentTitle = "Jit Screen On";
                String contentText = "";

                // An empty name lookup falls back to the generic text.
                if (TextUtils.isEmpty(appName)) {
                    contentText = "Tap to keep screen on";
                }
                else {
                    contentText = "Tap to keep screen on while " + appName + " is in the foreground";
                }

                PendingIntent contentIntent = getSetScreenOnPendingIntent(context, packageName);
                Notification notification;

                // The Builder path needs API 17 for setShowWhen. Older releases build through
                // NotificationHelper and set the large icon and priority directly on the
                // notification's fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Notification.Builder builder = new Notification.Builder(context);

                    // The when time is filled but hidden by setShowWhen(false).
                    // setAutoCancel(true) removes the notification once its body is tapped.
                    // BigTextStyle lets the text with the app name wrap instead of being cut.
                    builder = builder.setWhen(System.currentTimeMillis()).setShowWhen(false).setAutoCancel(true).setContentIntent(contentIntent).setContentTitle(contentTitle).setContentText(contentText).setStyle(new Notification.BigTextStyle().bigText(contentText)).setSmallIcon(R.drawable.ic_launcher_bw);

                    // A null bitmap from a failed icon lookup leaves the default large icon.
                    Bitmap largeBitmap = getPackageIcon(context, packageName);

                    if (largeBitmap != null) {
                        builder.setLargeIcon(largeBitmap);
                    }

                    // only in API 20+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        // Builder.addAction taking a Notification.Action object exists only from
                        // API 20, hence the separate KitKat branch below.
                        builder.addAction(getAddToSelectedAppsAction(context, packageName));
                    }

                    notification = builder.build();


            /* support for actions in kitkat */
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        // On API 19 the action is appended to the built notification's public
                        // actions array. Existing entries are copied into an array one longer, and
                        // the add action goes in the last slot; for example, 2 actions become 3
                        // with it at index 2. With no array yet, a one-element array is made. A
                        // failure is logged and the notification is still posted without the
                        // action.
                        try {
                            Notification.Action addToSelectedAppsAction = getAddToSelectedAppsAction(context, packageName);
                            Notification.Action[] actions = null;

                            if (notification.actions != null) {
                                actions = new Notification.Action[notification.actions.length + 1];
                                int i = 0;

                                while (i < notification.actions.length) {
                                    actions[i] = notification.actions[i];
                                    i++;
                                }

                                actions[i] = addToSelectedAppsAction;
                            }
                            else {
                                actions = new Notification.Action[]{
                                        addToSelectedAppsAction
                                };
                            }

                            notification.actions = actions;
                        }
                        catch (Throwable t) {
                            LogProxy.e("Error adding action to notification", t);
                        }

                    }
                }
                else {
                    // Pre-17 path: same icon, title, text and tap intent, built by
                    // NotificationHelper.
                    notification = NotificationHelper.createNotification(context, R.drawable.ic_launcher_bw, "", contentTitle,
                            contentText, contentIntent, null, false, true, false, "", false, null);

                    setLargeIcon(notification, context, packageName);
                    notification.priority = Notification.PRIORITY_MAX;
                }

                notificationManager.notify(0x7ffffb48, notification);


            }

        }
        catch (Throwable t) {
            LogProxy.e("Error raising notification", t);
        }
    }

    /**
     * Used only on the pre-17 path, where the large icon is set on the field after building.
     */
    private static void setLargeIcon(Notification notification, Context context, String packageName) {
        Bitmap iconBitmap = getPackageIcon(context, packageName);

        if (iconBitmap != null) {
            notification.largeIcon = iconBitmap;
        }
    }

    /**
     * Returns null, after logging, when the icon can't be fetched or converted; callers then skip
     * the large icon.
     */
    private static Bitmap getPackageIcon(Context context, String packageName) {
        Bitmap iconBitmap = null;

        try {
            iconBitmap = Utils.drawableToBitmap(context.getPackageManager().getApplicationIcon(packageName));
        }
        catch (Throwable t) {
            LogProxy.e("Error extracting icon for package", t);
        }

        return iconBitmap;
    }

    public static PendingIntent getSetScreenOnPendingIntent(Context context, String packageName) {
        Intent contentIntentInt = getSetScreenOnIntent(packageName);

        // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents match on action, so each package
        // keeps its own, and a repeat call for the same package updates it rather than adding
        // another.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, contentIntentInt, PendingIntent.FLAG_UPDATE_CURRENT);

        return contentIntent;
    }

    public static Intent getSetScreenOnIntent(String packageName) {
        // Only the action carries the package, as "Action_" followed by the name, e.g.
        // Action_com.example.app; no component is set.
        Intent contentIntentInt = new Intent("Action_" + packageName);

        return contentIntentInt;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Notification.Action getAddToSelectedAppsAction(Context context, String packageName) {
        // Extras aren't compared when PendingIntents are matched, so every call matches the same
        // PendingIntent. FLAG_UPDATE_CURRENT below overwrites its "package" extra with the latest
        // package.
        Intent intent = new Intent(context, AddPackageToRulesReceiver.class);
        intent.putExtra("package", packageName);

        PendingIntent addToSelectedAppsPendingIntent =
                PendingIntent.getBroadcast(context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the action
        Notification.Action addToSelectedAppsAction =
                new Notification.Action(android.R.drawable.ic_input_add,
                        "Add to selected applications",
                        addToSelectedAppsPendingIntent);

        return addToSelectedAppsAction;
    }

    }
