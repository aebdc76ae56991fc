/*
 * Stand-in for androidx.core.app.ActivityCompat (androidx.core:core), under the short name most
 * callers use. Only the members the code calls:
 *   M(Activity, String[], requestCode) = requestPermissions
 *   S(Activity, permission)            = shouldShowRequestPermissionRationale
 * Both hand the call to the Activity, as ActivityCompat does on API 23 and up; the result of a
 * request arrives in the activity's onRequestPermissionsResult.
 */
package androidx.core.app;

import android.app.Activity;
import android.text.TextUtils;

public class b_2 {

    protected b_2() {
    }

    /** ActivityCompat.requestPermissions. */
    public static void M(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + java.util.Arrays.toString(permissions) + " must not contain null or empty values");
            }
        }
        activity.requestPermissions(permissions, requestCode);
    }

    /** ActivityCompat.shouldShowRequestPermissionRationale. */
    public static boolean S(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
