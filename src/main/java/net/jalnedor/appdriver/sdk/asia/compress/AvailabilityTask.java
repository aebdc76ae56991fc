/*
 * Runs AppDriverUtil.isSdkSupported on a background thread and returns its value as the task
 * result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class AvailabilityTask extends AsyncTask<Object, Object, Object> {
    AvailabilityTask(CrossPromotionActivity activity) {}

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverUtil.isSdkSupported();
    }
}
