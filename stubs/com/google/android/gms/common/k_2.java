// Stand-in for Play services' GooglePlayServicesRepairableException, called k_2 by the project
// (not served by any registry here): thrown by AdvertisingIdClient.getAdvertisingIdInfo when Play
// services needs an update. The stand-in never throws it.
package com.google.android.gms.common;

public class k_2 extends Exception {
}
