/*
 * Runs AppDriverPromotionLayout.loadPromotion on a background thread for the layout given at
 * construction, and passes its value back as the task result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class PromotionFetchTask extends AsyncTask<Object, Object, Object> {
  private AppDriverPromotionLayout layout;

  public PromotionFetchTask(AppDriverPromotionLayout parent) {
    super();
    layout = parent;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return AppDriverPromotionLayout.loadPromotion(layout);
  }

}
