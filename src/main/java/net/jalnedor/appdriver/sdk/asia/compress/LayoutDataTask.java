/*
 * Loads promotion data for the given layout on a background thread through
 * AppDriverPromotionLayout.loadPromotion. No onPostExecute is defined, so the loaded object is
 * only the task's result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class LayoutDataTask extends AsyncTask<Object, Void, Object>
{
	private AppDriverPromotionLayout layout;

	public LayoutDataTask( AppDriverPromotionLayout layout )
	{
		super();
		this.layout = layout;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return AppDriverPromotionLayout.loadPromotion(layout);
	}
}
