// Stand-in for the WeChat OpenSDK's IWXAPI implementation (not served by any registry here):
// the "WeChat app" is the local test account of the stub.wechat.* system properties.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * isWXAppInstalled is true unless the system property stub.wechat.installed is "false".
 * sendReq(SendAuth.Req) answers at once the way WeChat does, by starting the app's own
 * &lt;package&gt;.wxapi.WXEntryActivity (package from the context) with the response in its
 * extras: errCode ERR_OK and code = stub.wechat.token (stub.wechat.id when no token is set), lang
 * "zh_CN", country "CN", or ERR_USER_CANCEL when neither is set; state echoes the request's.
 * handleIntent turns such an intent into a SendAuth.Resp for handler.onResp, and returns false
 * for any other intent. Other requests are not supported (false).
 */
final class LocalWXApi implements IWXAPI {
    private static final String TAG = "WeChat";
    private static final String EXTRA_FROM = "stub.wechat.from";
    private static final String EXTRA_COMMAND = "stub.wechat.command";
    private static final String EXTRA_ERR_CODE = "stub.wechat.errCode";
    private static final String EXTRA_CODE = "stub.wechat.code";
    private static final String EXTRA_STATE = "stub.wechat.state";
    private static final String EXTRA_LANG = "stub.wechat.lang";
    private static final String EXTRA_COUNTRY = "stub.wechat.country";
    private static final String WECHAT = "com.tencent.mm";
    private static final int COMMAND_SENDAUTH = 1;

    private final Context context;
    private String appId;

    LocalWXApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        Log.i(TAG, "registerApp " + appId);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return !"false".equalsIgnoreCase(System.getProperty("stub.wechat.installed"));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
            Log.w(TAG, "sendReq not handled: " + req);
            return false;
        }
        SendAuth.Req auth = (SendAuth.Req) req;
        String code = prop("stub.wechat.token");
        if (code == null) {
            code = prop("stub.wechat.id");
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtra(EXTRA_FROM, WECHAT);
        intent.putExtra(EXTRA_COMMAND, auth.getType());
        intent.putExtra(EXTRA_STATE, auth.state);
        if (code != null) {
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, code);
            intent.putExtra(EXTRA_LANG, "zh_CN");
            intent.putExtra(EXTRA_COUNTRY, "CN");
        } else {
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "sendReq SendAuth appId=" + appId + " scope=" + auth.scope + " -> "
                + (code != null ? "ERR_OK" : "ERR_USER_CANCEL"));
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !WECHAT.equals(intent.getStringExtra(EXTRA_FROM))
                || intent.getIntExtra(EXTRA_COMMAND, 0) != COMMAND_SENDAUTH) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        resp.lang = intent.getStringExtra(EXTRA_LANG);
        resp.country = intent.getStringExtra(EXTRA_COUNTRY);
        handler.onResp(resp);
        return true;
    }

    private static String prop(String key) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
