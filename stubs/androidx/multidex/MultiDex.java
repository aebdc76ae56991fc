/*
 * Stand-in for androidx.multidex.MultiDex (androidx.multidex:multidex). Only the member called.
 *
 * There is nothing to install here: the classes run on a JVM (Robolectric) that loads them from
 * the class path, and Android itself has loaded secondary dex files natively since API 21 (ART).
 * On such a VM the real MultiDex.install also does nothing but log that, and so does this one.
 */
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {

    private static final String TAG = "MultiDex";

    private MultiDex() {
    }

    /** A no-op on a VM with multidex support. */
    public static void install(Context context) {
        Log.i(TAG, "Installing application");
        Log.i(TAG, "VM has multidex support, MultiDex support library is disabled.");
    }
}
