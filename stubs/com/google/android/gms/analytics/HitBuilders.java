/*
 * Stand-in for Google Analytics (an analytics service these machines lack): it sends nothing; the builders of event and screen hits, as maps of fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final HashMap<String, String> _hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            _hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            _hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            _hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            _hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(_hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // Empty here; the library's map holds the hit type.
            return new HashMap<>();
        }
    }
}
