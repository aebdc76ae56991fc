/*
 * Keeps static GoogleAnalytics and Tracker objects and passes screen names, session names, user
 * ids, dimensions and events to them. initializeGa must run first to store the Activity and mGa,
 * and SetProperty must run next to set mTracker. Until then every send method does nothing without any error,
 * because each one checks mTracker for null. A preference listener passes each change of the
 * trackingPreference setting on to GoogleAnalytics.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class GaManager {
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private static String mTrackId;
    /** Held here: the preferences keep their listeners only weakly. */
    private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    private static Activity mActivity;
    /**
     * Passed to mGa.setDryRun during initializeGa; nothing in this class changes it from false.
     */
    private static boolean mIsDryRun = false;

    static String LOG_TAG = "GaManager";

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

    public static Tracker getGaTracker() {
        return mTracker;
    }

    /**
     * Static synchronized, so calls serialize on GaManager.class. Each call builds a Tracker afresh
     * from mActivity, for the id given to SetProperty, and enables its advertising id collection.
     */
    static synchronized Tracker getGoogleTracker() {
        final GoogleAnalytics aInstance = GoogleAnalytics.getInstance(mActivity);
        aInstance.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker t = aInstance.newTracker(mTrackId);
        t.enableAdvertisingIdCollection(true);
        return t;
    }

    public static void initializeGa(final Activity app) {
        mActivity = app;
        mGa = GoogleAnalytics.getInstance(mActivity);
        mGa.setDryRun(mIsDryRun);

        mGa.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        // Follow changes of the tracking preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reacts only to the trackingPreference key and passes its boolean, false if absent, to
        // setAppOptOut on the instance obtained from the application context.
        prefs.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key)
            {
                if (TRACKING_PREF_KEY.equals(key))
                {
                    GoogleAnalytics aInstance = GoogleAnalytics.getInstance(app.getApplicationContext());
                    aInstance.setAppOptOut(pref.getBoolean(key, false));
                }
            }
        });
    }

    public static void SetProperty(String trackID, String allName) {
        // mGa must have been set by initializeGa, otherwise this throws a NullPointerException.
        mTrackId = trackID;
        mTracker = mGa.newTracker(trackID);

        if (mTracker != null) {
            mTracker.set("&dt", allName);
        }

        // Wraps whatever default uncaught-exception handler is current, so calling SetProperty
        // twice nests two ExceptionReporter wrappers.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
                mTracker,
                Thread.getDefaultUncaughtExceptionHandler(),
                mActivity));

    }

    public static void SetUserId(String roleName) {
        if (mTracker != null) {
            mTracker.set("&uid", roleName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void SetDimension(String dimensionId) {
        if (mTracker != null) {
            // Puts dimensionId at index 1 on the builder before building it.
            mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, dimensionId).build());
        }
    }

    public static void SetScreenName(String className) {
        if (mTracker != null) {
            mTracker.setScreenName(className);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void SendEvent(String category, String action, String label, int value) {
        if (mTracker != null) {
            // The mTracker check only gates this call; the event goes out through a Tracker from
            // getGoogleTracker for the same id, not through mTracker.
            getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value).build());
        }
    }

    public static void SendSession(String name) {
        if (mTracker != null) {
            mTracker.set("&sc", name);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void ActivityStart()
    {
    }

    public static void ActivityStop()
    {
    }
}
