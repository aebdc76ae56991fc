/*
 * Background support check for CrossPromotionActivity. onPostExecute runs on the main thread and
 * unboxes the Boolean answer before passing it to the activity's onAccessChecked.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class PromotionCheckTask extends AsyncTask<Object, Void, Boolean>
{
	private final CrossPromotionActivity activity;

	PromotionCheckTask(CrossPromotionActivity activity)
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
