package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity;

public final class ActivityPromotionTask extends AsyncTask<Object, Void, Boolean>
{
	private ActivityPromotionTask(AppDriverPromotionActivity activity)
	{
	}

	public ActivityPromotionTask(AppDriverPromotionActivity activity, byte unused)
	{
		this(activity);
	}

	@Override
	protected final Boolean doInBackground(Object... params)
	{
		return AppDriverUtil.isSdkSupported();
	}
}
