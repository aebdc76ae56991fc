// Stand-in for Play services' GooglePlayServicesNotAvailableException (not served by any registry
// here): thrown by AdvertisingIdClient.getAdvertisingIdInfo when Play
// services is missing. The stand-in never throws it.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
