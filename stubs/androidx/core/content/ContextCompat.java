/*
 * Stand-in for androidx.core.content.ContextCompat (androidx.core:core). Only the member the code
 * calls.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Asks the context, so the answer is whatever the host (Android, or Robolectric's
     * granted-permission list) holds for this process.
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkSelfPermission(permission);
    }
}
