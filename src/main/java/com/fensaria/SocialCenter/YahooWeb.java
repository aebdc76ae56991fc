/*
 * Intercepts every navigation inside the login overlay: a callback URL, or a product or game index
 * page, closes the overlay through Yahoo.CloseWeb, and any other URL is loaded in the same
 * WebView.
 */
package com.fensaria.SocialCenter;

import android.net.http.SslError;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensaria.utility.CPlusConnect;

class YahooWeb   extends WebViewClient {

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Defers to the default WebViewClient handling, which cancels the load on certificate
		// errors.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String strMessage = "";
		url.toLowerCase();
		String windowsProductUrl = CPlusConnect.GetInstance().CallGetConfigValue("WindowsProductUrl");	  
		
		int schemeIndex = url.indexOf("igsappgameid501306812");
		if (schemeIndex != -1 && url.indexOf("igsappgameid501306812") < 10) {
		    // Login result callback: read ret_message from the query string
		    url = url.replace("igsappgameid501306812://yahoo.fensaria.com/?", "");
			
			String[] pairs = url.split("&");
		    for (String pair : pairs) {
		      String[] keyValue = pair.split("=");
		      if (keyValue[0].equals( "ret_message") && keyValue.length > 1) {
		         strMessage = keyValue[1];
		      }
		    }
		        
			CookieSyncManager.getInstance().sync();
			
			Yahoo.CloseWeb(strMessage);
		} 
		// Product page or game index page closes the web view
		else if (url.toLowerCase().startsWith(windowsProductUrl)
				|| url.toLowerCase().endsWith("webs/yahoo/game/371")
				|| url.toLowerCase().endsWith("webs/yahoo/game/371/")
				|| url.toLowerCase().endsWith("webs/yahoo/game/371/index.aspx")) {

			CookieSyncManager.getInstance().sync();
			
			Yahoo.CloseWeb(strMessage);
		}  else {
			view.loadUrl(url);// keep loading inside this WebView
		}
		// Always returns true, so the WebView never navigates by itself; every load is issued
		// explicitly above.
		return true;
	}
	
	
}
