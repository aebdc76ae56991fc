// Stand-in for the Vivox voice SDK's JniHelpers loader (not served by any registry here): init
// only logs under the tag "Vivox" and reports success; it loads no library.
package com.vivox.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class JniHelpers {
    private JniHelpers() {
    }

    public static boolean init(Context appContext, String certFile, String[] libs) {
        Log.i("Vivox", "JniHelpers.init certFile=" + certFile + " libs=" + Arrays.toString(libs));
        return true;
    }
}
