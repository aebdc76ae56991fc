/*
 * Exposes methods to JavaScript running in a WebView and relays each call to game-side singletons:
 * registration results, loading-dialog dismissal, clipboard access, SMS sending and purchase
 * events. Only the public methods marked @JavascriptInterface are callable from the page. The
 * WebView runs them on its own bridge thread, not on the UI thread.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
	
	private final String LogTag = "JavaScriptInterface";
	/**
	 * Used only to reach the clipboard service.
	 */
	private Activity m_activity;
   
   	public JavaScriptInterface(Activity activity) {
		m_activity = activity;
   	}
   
   	// 註冊成功 - Java 方法
   	@JavascriptInterface 
   	public void registerSuccessByJavaScript(String strStartID) {
   		
   		LogMgr.LogDebug(LogTag,"DEBUG registerSuccessByJavaScript - start: " + strStartID);
   		
        // Passes the page's string unchanged to the native registration-success handler.
        CPlusConnect.GetInstance().CallRegisterSuccess(strStartID);
   	}
   	
 	// 註冊失敗/取消 - Java 方法
   	@JavascriptInterface 
   	public void invisibleWebViewByJavaScript() { 		
		LogMgr.LogDebug(LogTag,"invisibleWebViewByJavaScript");
		
		CPlusConnect.GetInstance().CallRegisterCancel();    		
   	}

   	// Java 方法
   	@JavascriptInterface
   	public void bevisibleWebViewByJavaScript() {
   		LogMgr.LogDebug(LogTag,"bevisibleWebViewByJavaScript");

   		// Dismisses the loading dialog once the page reports it is visible.
   		LoadingView.GetInstance().UnloadingDialog();
   	}
   	
   	// Java 方法
   	@JavascriptInterface
   	public void reloadPayWebViewByJavaScript() {
   		// Only logs; it triggers no reload.
   		LogMgr.LogDebug(LogTag,"nativeCallReloadPayWebView");		
   	}

   	// Java 方法
	@JavascriptInterface
	public void bevisiblePayWebViewByJavaScript() {
   		LoadingView.GetInstance().UnloadingDialog();
	}
   	
   	// Java 方法
   	@JavascriptInterface
   	public void copyToClipboard(String strData) {         		
   		LogMgr.LogDebug(LogTag,"copyToClipboardByJavaScript:" + strData); 
   		      		
   		try {
   			// Any failure while reaching or writing the clipboard is caught and logged, so the
   			// page sees no error.
   			ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", strData);
            clipboard.setPrimaryClip(clip);   
   		} catch (Exception e) {
   			LogMgr.LogDebug("GameAppBase:CopyStringToClipboard:Exception");   			
   			e.printStackTrace();
   			LogMgr.LogDebug("GameAppBase:CopyStringToClipboard:Exception2");       			
   		}   		
   	}   	
   	
   	// Java 方法
	@JavascriptInterface
	public String pasteFromClipboard() {
		LogMgr.LogDebug(LogTag,"pasteFromClipboardByJavaScript:"); 
		
		try {
		    ClipboardManager clipboard = (ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		    // With an empty clipboard the clip is null, and getItemAt throws. A non-text item
		    // gives null text, and toString throws. Either way the catch returns "".
		    ClipData clip = clipboard.getPrimaryClip();  
			        
		    ClipData.Item item = clip.getItemAt(0);  
		        		        
		    // Gets the ClipData Item as text.  
		    CharSequence txt = item.getText();  
		        
		    return txt.toString();
		} catch (Exception e) {
			LogMgr.LogDebug("GameAppBase:GetStringFromClipboard:Exception");   			
   			e.printStackTrace();
			return "";
		}
	}
	
	// Java 方法
   	@JavascriptInterface 
   	public void sentSMSByJavaScript(String strTelNumber, String strCashCardNo) {
   		
		// Only empty strings are rejected. A null number or card passes this check and goes on to
		// LoadSMS.
		if ("".equals(strTelNumber) || "".equals(strCashCardNo)) {
			UrlConnect.ShowAlert("請確認手機功能是否正常", "SMS儲值簡訊發送失敗");
			return;
		}
		WebviewMgr.GetInstance().LoadSMS(strTelNumber, strCashCardNo);
   	}
   	
	// Java 方法
   	@JavascriptInterface
	public void sendRequestPurchase(String strStartID) {
		LogMgr.LogDebug(LogTag,"$$$$$$$$$$$ 收到網頁組傳來的商品品項：" + strStartID + " $$$$$$$$$$$$$"); 
		UrlConnect.sendRequestPurchase(strStartID);
	}
   	
   	// Java 方法
   	@JavascriptInterface
   	public void igsCallBackPurchaseStateChanged(final int nPurchaseState, final String strStartID) {
   		LogMgr.LogDebug(LogTag,"$$$$$$$$$$$ 收到網頁組傳來交易成功了耶！：pState=" + nPurchaseState + "### strStartID=" + strStartID + " $$$$$$$$$$$$$");
   		
   		// Sends this fixed source label to UrlConnect before forwarding the purchase state.
   		UrlConnect.SendWebErrorCodeByJava("JavaScriptInterface.java igsCallBackPurchaseStateChanged");
   		
   		UrlConnect.igsCallBackPurchaseStateChanged(nPurchaseState, strStartID);  		
   	}  	   	
}
