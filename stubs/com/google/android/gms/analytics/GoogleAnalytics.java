/*
 * Stand-in for Google Analytics (an analytics service these machines lack): it sends nothing; the entry point that makes trackers and reports activity starts and stops.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics _instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleAnalytics();
        }
        return _instance;
    }

    public Tracker newTracker(int configResId) {
        // The configuration resource is ignored.
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
