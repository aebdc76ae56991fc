// Stand-in for the WeChat OpenSDK's WXAPIFactory (not served by any registry here): its API
// answers logins from the local test account of the stub.wechat.* system properties.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXApi(context, appId);
    }
}
