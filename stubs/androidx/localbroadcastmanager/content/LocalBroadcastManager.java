/*
 * Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager
 * (androidx.localbroadcastmanager:localbroadcastmanager): only what the code calls, getInstance
 * and sendBroadcast. Local broadcasts reach only receivers registered with this manager, and
 * nothing in the code registers one, so sendBroadcast delivers to no one: it logs the intent and
 * answers false, as the real one does when no receiver matches.
 */
package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class LocalBroadcastManager {

    private static final String TAG = "LocalBroadcastManager";
    private static LocalBroadcastManager instance;

    private LocalBroadcastManager() {
    }

    /** One instance per process. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager();
        }
        return instance;
    }

    /** Returns whether any receiver got the intent: none is ever registered here. */
    public boolean sendBroadcast(Intent intent) {
        Log.i(TAG, "sendBroadcast " + intent + ": no receiver registered");
        return false;
    }
}
