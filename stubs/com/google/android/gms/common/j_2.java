// Stand-in for Play services' GooglePlayServicesNotAvailableException, called j_2 by the project
// (not served by any registry here): thrown by AdvertisingIdClient.getAdvertisingIdInfo when Play
// services is missing. The stand-in never throws it.
package com.google.android.gms.common;

public final class j_2 extends Exception {
}
