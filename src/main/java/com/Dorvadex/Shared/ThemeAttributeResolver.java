/*
 * Reads the theme's list-item heights from an activity as whole pixels. When the activity is null,
 * it falls back to this library's dimension resources through the application context.
 */
package com.Dorvadex.Shared;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ThemeAttributeResolver {

    public static int getListPreferredItemHeight(Activity context) {
        // Without an activity the library's own dimension gives the pixel size.
        if (context == null)
            return (int) DorvadexApplication.getGlobalApplicationContext().getResources().getDimension(R.dimen.listPreferredItemHeight);

        TypedValue val = new TypedValue();
        // Passing true follows attribute references, so val holds the final dimension value.
        context.getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, val, true);
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getDimension converts the value's unit to pixels using the display metrics, and the cast
        // drops the fraction: 48dp at density 1.5 gives 72.0, then 72.
        return (int) val.getDimension(metrics);
    }


    public static int getListPreferredItemHeightSmall(Activity context) {
        // Same fallback as above, in pixels.
        if (context == null)
            return (int) DorvadexApplication.getGlobalApplicationContext().getResources().getDimension(R.dimen.listPreferredItemHeightSmall);

        TypedValue val = new TypedValue();
        context.getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeightSmall, val, true);
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) val.getDimension(metrics);
    }
}
