/*
 * The promotion screen that AppDriverLaunch's openPromotion* calls start. It runs the SDK's
 * access check and closes when that fails; otherwise it shows an AppDriverPromotionLayout for
 * MEDIA_ID and IDENTIFIER, with PROMOTION_ID naming one campaign. With CLICK_PROMOTION the
 * campaign opens outside and the screen closes at once.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.ActivityPromotionTask;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;

public final class AppDriverPromotionActivity extends Activity {

    private boolean runAccessCheck() {
        ActivityPromotionTask task = new ActivityPromotionTask(this, (byte) 0);
        task.execute();
        boolean result = false;
        try {
            result = task.get().booleanValue();
        } catch (InterruptedException e) {
            AppDriverUtil.logInfo("AppDriverPromotionActivity", "InterruptedException " + e);
        } catch (ExecutionException e) {
            AppDriverUtil.logInfo("AppDriverPromotionActivity", "ExecutionException " + e);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!runAccessCheck()) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getIntent().getExtras();
        AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout(this);
        promotionLayout.setBackgroundColor(Color.alpha(0));

        if (bundle != null) {
            promotionLayout.setMediaId(bundle.getInt("MEDIA_ID"));
            if (bundle.getInt("PROMOTION_ID", 0) != 0) {
                promotionLayout.setCampaignId(bundle.getInt("PROMOTION_ID"));
                promotionLayout.setClickCampaign(bundle.getBoolean("CLICK_PROMOTION", false));
            }
            if (bundle.getString("IDENTIFIER") != null) {
                promotionLayout.setIdentifier(bundle.getString("IDENTIFIER"));
            }
        }

        if (!promotionLayout.getClickCampaign()) {
            setContentView(promotionLayout);
        }
        promotionLayout.showPromotionView();

        if (promotionLayout.getClickCampaign()) {
            finish();
        }
    }
}
