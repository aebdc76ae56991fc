/*
 * The promotion options of this app, asked of the SDK server in the background
 * (OptionDataTask).
 */
package net.jalnedor.appdriver.sdk.asia;

import java.util.TreeMap;

public final class AppDriverPromotionOption {

    /**
     * Returns the server's answer to the option request, or null when it cannot be fetched.
     */
    public static Object loadOption(AppDriverPromotionOption option) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("advertisement", "option");
        return AppDriverPromotionLayout.fetchText(AppDriverPromotionLayout.buildRequestUrl(params));
    }
}
