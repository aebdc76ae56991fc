// Stand-in for Play services' ConnectionResult (not served by any registry here): the one result
// code the code reads.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
