package com.fensaria.mjstar31;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * Android's part, not the app's: an installed app always has its signing certificate, which
 * GameAppBase.onCreate reads; Robolectric's package manager has none until it is given one.
 * Named as the application by robolectric.properties.
 */
public class SignedHostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] { new Signature("3082010a") };
    }
}
