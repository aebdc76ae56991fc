/*
 * Runs the SDK support check in the background. The layout argument is not stored, and with no
 * onPostExecute the result stays with the task itself.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class LayoutCheckTask extends AsyncTask<Object, Void, Boolean>
{
	public LayoutCheckTask(AppDriverPromotionLayout layout)
	{
	}

	@Override
	protected final Boolean doInBackground(Object... params)
	{
		return AppDriverUtil.isSdkSupported();
	}
}
