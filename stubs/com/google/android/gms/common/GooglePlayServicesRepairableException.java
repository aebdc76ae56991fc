// Stand-in for Play services' GooglePlayServicesRepairableException (not served by any registry
// here): thrown by AdvertisingIdClient.getAdvertisingIdInfo when Play
// services needs an update. The stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
