/*
 * Runs the SDK support check in the background. The option argument is not stored, and with no
 * onPostExecute the result stays with the task itself.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

public final class OptionCheckTask extends AsyncTask<Object, Void, Boolean>
{
	public OptionCheckTask(AppDriverPromotionOption option)
	{
	}

	@Override
	protected final Boolean doInBackground(Object... params)
	{
		return AppDriverUtil.isSdkSupported();
	}
}
