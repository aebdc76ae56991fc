// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served by any registry here): logs what it
// gets to android.util.Log under the tag "AppsFlyer" instead of sending it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** One line per call, e.g. "logEvent af_purchase {AccountId=7, af_revenue=150}" (sorted keys). */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean isCollect) {
        Log.i(TAG, "setCollectIMEI " + isCollect);
    }

    public void start(Context context, String devKey) {
        Log.i(TAG, "start devKey=" + devKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " "
                + (eventValues == null ? "{}" : new TreeMap<>(eventValues)));
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode " + currencyCode);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }
}
