/*
 * Stand-in for Google Analytics (an analytics service these machines lack): it sends nothing; a tracker keeps its fields, and send drops the hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final HashMap<String, String> _fields = new HashMap<>();

    public void enableExceptionReporting(boolean enable) {
    }

    public void set(String key, String value) {
        _fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
    }
}
