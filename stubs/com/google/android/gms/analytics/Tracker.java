// Stand-in for Google Analytics v4's Tracker (not served by any registry here): keeps the fields
// set on it and logs each hit sent (tag GoogleAnalytics).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new TreeMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /** Sends the hit together with the fields set on the tracker. */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<>(fields);
        all.putAll(hit);
        Log.i(GoogleAnalytics.TAG, (analytics.sends() ? "hit " : "hit (not sent) ") + all);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableAdvertisingIdCollection " + enabled);
    }
}
