package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class PromotionCheckTask extends AsyncTask<Object, Void, Boolean>
{
	private PromotionCheckTask(CrossPromotionActivity activity)
	{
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
}
