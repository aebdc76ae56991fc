/*
 * Receives callbacks from the WeChat SDK. It builds an IWXAPI for the app ID and hands it the
 * launching intent, and the SDK then calls onReq or onResp on this activity. Auth results go to
 * WechatLoginController and the activity finishes right after, so each instance lives for a single
 * callback.
 */
package com.fensaria.mjstar31.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fensaria.utility.WechatLoginController;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static String TAG = "MicroMsg.WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static ID is replaced only when the running package matches, and it stays replaced
        // for later instances in the same process.
        if (getApplication().getPackageName().equals("com.fensaria.mjstar31")) {
            WECHAT_APP_ID = "YOUR_MJSTAR31_WECHAT_APP_ID";
        }

        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        Intent intent = getIntent();
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent; api was already built in
        // onCreate, which runs first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        req.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String code = "";
        String lang = "";
        String country = "";
        String state = "";

        // The auth fields are read only on success; otherwise all four stay empty strings, but
        // errCode is still passed on so the controller also learns of a cancel or a denial.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            code = sendResp.code;
            country = sendResp.country;
            lang = sendResp.lang;
            state = sendResp.state;
        }

        WechatLoginController.handleAuthData(resp.errCode, state, lang, country, code);

        finish();
    }

}
