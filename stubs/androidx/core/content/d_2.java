/*
 * Stand-in for androidx.core.content.ContextCompat (androidx.core:core), under the short name the
 * code calls it by. Only the member the code calls: a(Context, permission) = checkSelfPermission.
 */
package androidx.core.content;

import android.content.Context;

public class d_2 {

    protected d_2() {
    }

    /**
     * ContextCompat.checkSelfPermission: asks the context, so the answer is whatever the host
     * (Android, or Robolectric's granted-permission list) holds for this process.
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int a(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkSelfPermission(permission);
    }
}
