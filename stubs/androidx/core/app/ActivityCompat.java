/*
 * Stand-in for androidx.core.app.ActivityCompat (androidx.core:core), which inherits
 * checkSelfPermission from ContextCompat. Only the members the code calls. Both hand the call to
 * the Activity, as ActivityCompat does on API 23 and up; the result of a request arrives in the
 * activity's onRequestPermissionsResult.
 */
package androidx.core.app;

import android.app.Activity;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + java.util.Arrays.toString(permissions) + " must not contain null or empty values");
            }
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
