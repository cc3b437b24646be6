/*
 * Stand-in for Google Analytics (an analytics service these machines lack): it sends nothing;
 * a tracker drops its fields and hits.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void set(String key, String value) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
