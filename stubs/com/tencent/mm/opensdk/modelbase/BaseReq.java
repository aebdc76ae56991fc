// Stand-in for the WeChat OpenSDK's BaseReq (not served by any registry here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
