package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class PromotionFetchTask extends AsyncTask<Object, Object, Object> {
  private AppDriverPromotionLayout dw;

  public PromotionFetchTask(AppDriverPromotionLayout parent) {
    super();
    dw = parent;
  }

  @Override
  protected final Object doInBackground(Object[] arrayobj) {
    return AppDriverPromotionLayout.loadPromotion(dw);
  }

}
