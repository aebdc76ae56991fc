package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class PromotionCheckTask extends AsyncTask<Object, Void, Boolean>
{
	private final CrossPromotionActivity activity;

	private PromotionCheckTask(CrossPromotionActivity activity)
	{
		this.activity = activity;
	}

	PromotionCheckTask(CrossPromotionActivity activity, byte unused)
	{
		this(activity);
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
