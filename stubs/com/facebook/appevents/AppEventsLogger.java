// Stand-in for the Facebook SDK's AppEventsLogger (not served by any registry here): logs each
// event to android.util.Log under the tag "Facebook" instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.internal.LocalTestAccount;

/** One line per event: "logEvent NAME valueToSum=V" or "logEvent NAME {key=value, ...}". */
public class AppEventsLogger {
    private static final String TAG = "Facebook";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "logEvent " + eventName + " valueToSum=" + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + LocalTestAccount.describe(parameters));
    }

    public void flush() {
        Log.i(TAG, "flush");
    }
}
