// Stand-in for the MobileAppTracker (Tune) SDK (not served by any registry here): logs what it
// gets to android.util.Log under the tag "MobileAppTracker" instead of sending it.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** getInstance is null until init runs. */
public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static volatile MobileAppTracker instance;

    private MobileAppTracker() {
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        Log.i(TAG, "init advertiserId=" + advertiserId + " conversionKey=" + conversionKey);
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "setReferralSources " + activity.getClass().getName());
    }

    public void setExistingUser(boolean existing) {
        Log.i(TAG, "setExistingUser " + existing);
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        Log.i(TAG, "setGoogleAdvertisingId " + adId + " limitAdTracking=" + isLATEnabled);
    }

    public void measureSession() {
        Log.i(TAG, "measureSession");
    }
}
