/*
 * Stand-in for androidx.multidex.MultiDex (androidx.multidex:multidex), under the short name the
 * code calls it by. Only the member called: l(Context) = install.
 *
 * There is nothing to install here: the classes run on a JVM (Robolectric) that loads them from
 * the class path, and Android itself has loaded secondary dex files natively since API 21 (ART).
 * On such a VM the real MultiDex.install also does nothing but log that, and so does this one.
 */
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class b_2 {

    private static final String TAG = "MultiDex";

    private b_2() {
    }

    /** MultiDex.install: a no-op on a VM with multidex support. */
    public static void l(Context context) {
        Log.i(TAG, "Installing application");
        Log.i(TAG, "VM has multidex support, MultiDex support library is disabled.");
    }
}
