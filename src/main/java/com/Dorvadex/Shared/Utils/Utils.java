/*
 * Static, stateless helpers for Android screens: they look up installed packages and the home app
 * through the PackageManager, turn exceptions and drawables into text and bitmaps, and read the
 * auto-rotate setting. They also start chooser or view intents for sharing, rating, mailing
 * support and the developer's store page. The store URLs come from the application object passed
 * in.
 */
package com.Dorvadex.Shared.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Log.DBLogger;

import java.util.ArrayList;

/**
 * Package, exception, image and store helpers shared by the apps.
 */
public class Utils {
    private static final String SUPPORT_EMAIL = "support@example.com";
    private static final String DEVELOPER_PAGE_URL = "https://play.google.com/store/apps/developer?id=Dorvadex";

    /**
     * The app's label, or an empty string when the package is not installed.
     */
    public static String getApplicationNameFromPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 ask for no extra metadata; a missing package throws NameNotFoundException,
            // which both this method and isPackageInstalled turn into their not-found answer.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package of the default home app, or null when there is none.
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones a plain home
        // intent would start.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo == null || resolveInfo.activityInfo == null ? null : resolveInfo.activityInfo.packageName;
    }

    public static ArrayList<ApplicationInfo> getAllApps(Activity activity) {
        // Copies the list into a new ArrayList, so callers may change it; flags 0 leave out extra
        // metadata.
        return new ArrayList<>(activity.getPackageManager().getInstalledApplications(0));
    }

    /**
     * The exception, its message and its stack trace with causes, as text.
     */
    public static String getExceptionString(Throwable ex) {
        return DBLogger.getExceptionMessage(ex);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so a caller that changes it
        // changes the drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables such as colors report -1 for their intrinsic size, and createBitmap rejects
        // sizes below 1; the max with 1 turns a ColorDrawable into a 1x1 bitmap of its color.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable draws with its old, often empty,
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Whether the system's auto-rotate setting is on.
     */
    public static boolean isScreenRotationOn(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Shares the message followed by the app's store page as text.
     */
    public static void openSocialShare(Activity activity, DorvadexApplication application, String title, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store URL follows the message after one space, e.g. "Try it" gives "Try it <store
        // url>".
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + application.getAppStoreUrl());
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void rateUs(DorvadexApplication application, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(application.getAppStoreUrl())));
    }

    public static void sendEmailToDeveloper(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void showMoreFromDeveloper(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE_URL)));
    }
}
