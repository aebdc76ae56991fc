/*
 * Handles Facebook dialog results. On completion it hands the access token to
 * UrlConnect.setUserDataAndReceiveLC. If that throws one of four exception types, it shows a
 * message box whose text ends in a distinct number from 1 to 4 to identify the failure kind.
 * Cancel does nothing, and dialog or Facebook errors are only printed.
 */
package com.fensaria.utillity;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class FBListener implements Facebook.DialogListener
{
	private static boolean bIsLogin = false;
	public void onComplete(Bundle values) {
		try
		{
			UrlConnect.setUserDataAndReceiveLC(values.getString("access_token"));
		}
		catch (MalformedURLException e) {
			UrlConnect.nativeCallCCMessageBox("Facebook登入錯誤，請檢查網路狀態1", "登入錯誤");
			e.printStackTrace();
		} catch (JSONException e) {
			UrlConnect.nativeCallCCMessageBox("Facebook登入錯誤，請檢查網路狀態2", "登入錯誤");
			e.printStackTrace();
		} catch (IOException e) {
			UrlConnect.nativeCallCCMessageBox("Facebook登入錯誤，請檢查網路狀態3", "登入錯誤");
			e.printStackTrace();
		} catch (FacebookError e) {
			UrlConnect.nativeCallCCMessageBox("Facebook登入錯誤，請檢查網路狀態4", "登入錯誤");
			e.printStackTrace();
		}
	}
	@Override
	public void onCancel() {
	}
	@Override
	public void onError(DialogError e) {
		e.printStackTrace();
	}
	@Override
	public void onFacebookError(FacebookError e) {
		e.printStackTrace();
		
	}
}
