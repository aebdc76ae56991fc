// Stand-in for Play services' availability check (GooglePlayServicesUtil), called l_2 by the
// project (not served by any registry here): Play services is always available.
package com.google.android.gms.common;

import android.content.Context;

public final class l_2 {

    /** ConnectionResult.SUCCESS. */
    private static final int SUCCESS = 0;

    private l_2() {
    }

    /** isGooglePlayServicesAvailable: 0 means available. */
    public static int l(Context context) {
        return SUCCESS;
    }
}
