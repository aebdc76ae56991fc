/*
 * Starts WeChat login through the WeChat open SDK and passes the result to native code. Init must
 * run first: it picks the app ID from the package name, creates the shared static api and
 * registers the app. Wechatlogin then sends an authorization request when WeChat is installed, and
 * handleAuthData hands the returned token fields to the native method of the current singleton.
 */
package com.fensaria.utility;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLoginController {
	private static IWXAPI api;
	private Activity m_activity = null;

	private static WechatLoginController        s_instance  = null;
	
	private static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static synchronized WechatLoginController getInstance() 
	{

		if (s_instance == null) {
			s_instance = new WechatLoginController();
		}
		return s_instance;
	}
	
	public static void Wechatlogin()
	{
		if (! IsWXAppInstalled()) {
			return ;
		}
		
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}
	
	//check wchat is install on device
	public static boolean IsWXAppInstalled()
	{
		// api is null until Init runs, so Init must come before this and before Wechatlogin.
		if (! api.isWXAppInstalled()) {
			return false;
		}
		
		return true;
	}
	
	public void Init(Activity activity)
	{
		m_activity = activity;
		// The ID must be chosen before createWXAPI and registerApp, which both read it.
		if(m_activity.getApplication().getPackageName().equals("com.fensaria.mjstar31official"))
			WECHAT_APP_ID = "YOUR_OFFICIAL_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(m_activity, WECHAT_APP_ID, false);
	    api.registerApp(WECHAT_APP_ID);
	}
	
	private native void getWechatLoginControlleraccessToken(int errorCode,
			String access_token, String opend_id, String unionid, String errorString);
	
	public static void destroyInstance() 
	{
		synchronized (WechatLoginController.class) {

			s_instance = null;
			return;
		}
	}
	
	public static void handleAuthData(int errorCode,
			String access_token, String opend_id, String unionid, String errorString){
		// Needs an instance from getInstance that destroyInstance has not cleared.
		s_instance.getWechatLoginControlleraccessToken(errorCode,access_token,opend_id,unionid,errorString);
	}
}
