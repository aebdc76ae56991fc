// Stand-in for Google Analytics v4's Tracker, called g_2 by the project (not served by any
// registry here): keeps the fields set on it and logs each hit sent (tag GoogleAnalytics).
// i set, h send, X setScreenName, b a boolean option.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class g_2 {

    private final c_2 analytics;
    private final Map<String, String> fields = new TreeMap<>();

    g_2(c_2 analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void i(String key, String value) {
        fields.put(key, value);
    }

    /** Sends the hit together with the fields set on the tracker. */
    public void h(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<>(fields);
        all.putAll(hit);
        Log.i(c_2.TAG, (analytics.sends() ? "hit " : "hit (not sent) ") + all);
    }

    public void X(String screenName) {
        i("&cd", screenName);
    }

    public void b(boolean enabled) {
        Log.i(c_2.TAG, "tracker option b " + enabled);
    }
}
