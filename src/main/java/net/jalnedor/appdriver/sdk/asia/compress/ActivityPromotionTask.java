/*
 * Runs the SDK support check off the main thread, then passes the yes or no answer to the
 * promotion activity's onAccessChecked on the main thread.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity;

public final class ActivityPromotionTask extends AsyncTask<Object, Void, Boolean>
{
	private final AppDriverPromotionActivity activity;

	public ActivityPromotionTask(AppDriverPromotionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(Object... params)
	{
		return AppDriverUtil.isSdkSupported();
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{
		activity.onAccessChecked(result.booleanValue());
	}
}
