/*
 * Stand-in for androidx.core.app.ActivityCompat (androidx.core:core) under its own name, as
 * PhotoPicker calls it. The same class is held under its short name b_2 (requestPermissions) and,
 * for the static method ActivityCompat inherits from ContextCompat, androidx.core.content.d_2
 * (checkSelfPermission); these two members hand over to them.
 */
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.d_2;

public class ActivityCompat {

    protected ActivityCompat() {
    }

    /** ContextCompat.checkSelfPermission, as inherited by ActivityCompat. */
    public static int checkSelfPermission(Context context, String permission) {
        return d_2.a(context, permission);
    }

    /** ActivityCompat.requestPermissions. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        b_2.M(activity, permissions, requestCode);
    }
}
