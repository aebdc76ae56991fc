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

import net.jalnedor.appdriver.sdk.asia.compress.ActivityPromotionTask;

public final class AppDriverPromotionActivity extends Activity {

    /** The task hands its answer to onAccessChecked. */
    private void runAccessCheck() {
        ActivityPromotionTask task = new ActivityPromotionTask(this);
        task.execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        runAccessCheck();
    }

    /** The access check's answer, on the main thread; the screen may have been left meanwhile. */
    public final void onAccessChecked(boolean supported) {
        if (!supported || isFinishing()) {
            finish();
            return;
        }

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
