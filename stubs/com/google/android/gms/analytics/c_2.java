// Stand-in for Google Analytics v4's GoogleAnalytics singleton, called c_2 by the project (not
// served by any registry here): hands out trackers that log their hits (tag GoogleAnalytics).
// k getInstance, s setDryRun, l getLogger, o newTracker, r setAppOptOut.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class c_2 {

    static final String TAG = "GoogleAnalytics";

    private static c_2 instance;

    private final Logger logger = new Logger();
    private boolean dryRun = false;
    private boolean appOptOut = false;

    private c_2() {
    }

    public static synchronized c_2 k(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void s(boolean dryRun) {
        this.dryRun = dryRun;
        Log.i(TAG, "setDryRun " + dryRun);
    }

    public Logger l() {
        return logger;
    }

    public g_2 o(String trackingId) {
        Log.i(TAG, "newTracker " + trackingId);
        return new g_2(this, trackingId);
    }

    public void r(boolean appOptOut) {
        this.appOptOut = appOptOut;
        Log.i(TAG, "setAppOptOut " + appOptOut);
    }

    /** Whether a hit would go out: not in dry run and not opted out. */
    boolean sends() {
        return !dryRun && !appOptOut;
    }
}
