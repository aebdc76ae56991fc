/*
 * Loads option data for the given AppDriverPromotionOption on a background thread through
 * loadOption. No onPostExecute is defined, so the loaded object is only the task's result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

public final class OptionDataTask extends AsyncTask<Object, Void, Object>
{
	private AppDriverPromotionOption option;

	public OptionDataTask( AppDriverPromotionOption option )
	{
		super();
		this.option = option;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return AppDriverPromotionOption.loadOption(option);
	}
}
