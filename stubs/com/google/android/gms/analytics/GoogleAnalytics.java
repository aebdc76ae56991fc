// Stand-in for Google Analytics v4's GoogleAnalytics singleton (not served by any registry here):
// hands out trackers that log their hits (tag GoogleAnalytics).
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private boolean dryRun = false;
    private boolean appOptOut = false;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
        Log.i(TAG, "setDryRun " + dryRun);
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker " + trackingId);
        return new Tracker(this, trackingId);
    }

    public void setAppOptOut(boolean appOptOut) {
        this.appOptOut = appOptOut;
        Log.i(TAG, "setAppOptOut " + appOptOut);
    }

    /** Whether a hit would go out: not in dry run and not opted out. */
    boolean sends() {
        return !dryRun && !appOptOut;
    }
}
