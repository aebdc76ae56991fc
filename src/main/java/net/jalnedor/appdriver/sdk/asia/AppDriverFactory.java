/*
 * Names the screens that AppDriverLaunch opens: the promotion screen and the cross-promotion
 * screen.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;

import net.jalnedor.appdriver.sdk.asia.compress.CrossPromotionActivity;

public final class AppDriverFactory {

    public static Class<?> getPromotionClass(Context context) {
        return AppDriverPromotionActivity.class;
    }

    public static Class<?> getCrossPromotionClass(Context context) {
        return CrossPromotionActivity.class;
    }
}
