/*
 * Keeps static c_2 and g_2 objects and passes screen names, session names, user ids, dimensions
 * and events to them. initializeGa must run first to store the Activity and mGa, and SetProperty
 * must run next to set mTracker. Until then every send method does nothing without any error,
 * because each one checks mTracker for null. A preference listener passes each change of the
 * trackingPreference setting on to c_2.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.b_2;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.g_2;

public class GaManager {
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static c_2 mGa;
    private static g_2 mTracker;
    private static String mTrackId;
    /** Held here: the preferences keep their listeners only weakly. */
    private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    private static Activity mActivity;
    /**
     * Passed to mGa.s during initializeGa; nothing in this class changes it from false.
     */
    private static boolean mIsDryRun = false;

    static String LOG_TAG = "GaManager";

    public static c_2 getGaInstance() {
        return mGa;
    }

    public static g_2 getGaTracker() {
        return mTracker;
    }

    /**
     * Static synchronized, so calls serialize on GaManager.class. Each call builds a g_2 afresh
     * from mActivity, for the id given to SetProperty, and calls b(true) on it.
     */
    static synchronized g_2 getGoogleTracker() {
        final c_2 aInstance = c_2.k(mActivity);
        aInstance.l().setLogLevel(0);
        g_2 t = aInstance.o(mTrackId);
        t.b(true);
        return t;
    }

    public static void initializeGa(final Activity app) {
        mActivity = app;
        mGa = c_2.k(mActivity);
        mGa.s(mIsDryRun);

        mGa.l().setLogLevel(0);

        // Follow changes of the tracking preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reacts only to the trackingPreference key and passes its boolean, false if absent, to r
        // on the instance obtained from the application context.
        prefs.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key)
            {
                if (TRACKING_PREF_KEY.equals(key))
                {
                    c_2 aInstance = c_2.k(app.getApplicationContext());
                    aInstance.r(pref.getBoolean(key, false));
                }
            }
        });
    }

    public static void SetProperty(String trackID, String allName) {
        // mGa must have been set by initializeGa, otherwise this throws a NullPointerException.
        mTrackId = trackID;
        mTracker = mGa.o(trackID);

        if (mTracker != null) {
            mTracker.i("&dt", allName);
        }

        // Wraps whatever default uncaught-exception handler is current, so calling SetProperty
        // twice nests two b_2 wrappers.
        Thread.setDefaultUncaughtExceptionHandler(new b_2(
                mTracker,
                Thread.getDefaultUncaughtExceptionHandler(),
                mActivity));

    }

    public static void SetUserId(String roleName) {
        if (mTracker != null) {
            mTracker.i("&uid", roleName);
            mTracker.h(new d_2.f_2().d());
        }
    }

    public static void SetDimension(String dimensionId) {
        if (mTracker != null) {
            // Puts dimensionId at index 1 on the builder before building it.
            mTracker.h(((d_2.f_2) new d_2.f_2().i(1, dimensionId)).d());
        }
    }

    public static void SetScreenName(String className) {
        if (mTracker != null) {
            mTracker.X(className);
            mTracker.h(new d_2.f_2().d());
        }
    }

    public static void SendEvent(String category, String action, String label, int value) {
        if (mTracker != null) {
            // The mTracker check only gates this call; the event goes out through a g_2 from
            // getGoogleTracker for the same id, not through mTracker.
            getGoogleTracker().h(new d_2.b_2()
                .r(category)
                .q(action)
                .s(label)
                .t(value).d());
        }
    }

    public static void SendSession(String name) {
        if (mTracker != null) {
            mTracker.i("&sc", name);
            mTracker.h(new d_2.f_2().d());
        }
    }

    public static void ActivityStart()
    {
    }

    public static void ActivityStop()
    {
    }
}
