/*
 * Shows a web login page as a full-screen overlay on the activity stored by Init, and reports the
 * outcome to native code through LoginFinish and SetConnectionState. Init must run before any
 * other method, since each one posts its work through m_currentActivity. OpenWeb and
 * OpenWebSupport build a URL from config and user-default values and inflate the overlay once into
 * the shared web field; later calls only reshow it and load the new URL. YahooWeb watches
 * navigation and calls CloseWeb with the result, while the overlay's own close button hides it
 * without calling LoginFinish.
 */
package com.fensaria.SocialCenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.fensaria.mjstar31.R;
import com.fensaria.utility.CPlusConnect;

public class Yahoo {

	/**
	 * Set only by Init; every other method dereferences it, so calling any of them first throws
	 * NullPointerException.
	 */
	private static Activity m_currentActivity;
	public static void Init(Activity activity){
		m_currentActivity = activity;
		
	}
    static native void LoginFinish(String errorMsg);
    static native void SetConnectionState(int state);
	
	/**
	 * Overwritten on each OpenWeb or OpenWebSupport call with the formatted URL that call loads.
	 */
	public static String YAHOO_URL = "";
	
	/**
	 * Inflated overlay shared by OpenWeb and OpenWebSupport; it is created once and afterwards
	 * only hidden and reshown, so its WebViewClient and close button come from whichever open ran
	 * first.
	 */
	private static View web;
		
	public static void Logout(){
		m_currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cookies are cleared only once the overlay exists, so Logout before any open does
				// nothing; the clearing covers the whole app's WebView cookie store, not just this
				// page.
				if(web != null){
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie(); 
					CookieSyncManager.getInstance().sync();
				}
			}
		});	
	}
	
	@SuppressLint("NewApi")
	public static void CloseWeb(final String errorMsg) {
		 m_currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = 
		            (InputMethodManager)m_currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				// web is used without a null check, so CloseWeb assumes an open has already
				// created the overlay.
				inputManager.hideSoftInputFromWindow(web.getWindowToken(), 0); 
				
			    web.setVisibility(WebView.GONE); 
			    // Runs after the keyboard and view are hidden, passing on the message YahooWeb
			    // extracted from the callback URL.
			    LoginFinish(errorMsg);
			}
		});
       
        // Called directly on the calling thread, not inside the posted runnable, so it may run
        // before the view is hidden.
        hideNavigation();
    }
	
	
	public static void OpenWeb(){
		m_currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				YAHOO_URL = CPlusConnect.GetInstance().CallGetConfigValue("YahooUrlV3");
				String webDeviceId  = CPlusConnect.GetInstance().CallGetUserDefaultValue("WebDeviceID");
	            String appStorageinstallationID  =  CPlusConnect.GetInstance().CallGetUserDefaultValue("WebAppStorageInstallationID");
	            String deviceStorageinstallationID  = CPlusConnect.GetInstance().CallGetUserDefaultValue("WebDeviceStorageInstallationID");
	            String strDeviceNo = CPlusConnect.GetInstance().CallGetUserDefaultValue("WebDeviceNo");
				
	            // Example: a template with four %s placeholders receives, in order, device ID,
	            // app-storage installation ID, device-storage installation ID and device number; a
	            // template needing more arguments makes String.format throw
	            // MissingFormatArgumentException.
	            YAHOO_URL = String.format(YAHOO_URL,
	            		webDeviceId,appStorageinstallationID,
	    				deviceStorageinstallationID,strDeviceNo);
	            
	    		
	    		
	    		// First open only: enable cookies so the login session persists, inflate the
	    		// layout, and wire the WebViewClient and close button.
	    		if(web == null){
	    			CookieManager cookieManager = CookieManager.getInstance();
	    			cookieManager.setAcceptCookie(true);
	    			cookieManager.acceptCookie();
		    		LayoutInflater layoutInflater = m_currentActivity.getLayoutInflater();   
		            web  = layoutInflater.inflate(R.layout.yahoo,null); 
		            WebView webView = web.findViewById(R.id.webView1);
		            webView.setWebViewClient( new YahooWeb());
		            webView.loadUrl(YAHOO_URL); 
		            webView.getSettings().setJavaScriptEnabled(true);//加入JavaScript啟用語法
		    		ImageButton btn = web.findViewById(R.id.imageButton1);    	
		    		btn.setOnClickListener(new OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View view) {
		    				m_currentActivity.runOnUiThread(new Runnable() {
		    					
		    					

		    					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		    					@Override
		    					public void run() {
		    						InputMethodManager inputManager = 
		    					            (InputMethodManager)m_currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		    					            inputManager.hideSoftInputFromWindow(web.getWindowToken(), 0);
		    					          
		    					    web.setVisibility(WebView.GONE);    
		                        	// Close-button path: hides keyboard and overlay and reports
		                        	// connection state 2 instead of calling LoginFinish.
		                        	SetConnectionState(2);
		    			            hideNavigation();
		    					}
		    				});
		    			}
		    		});
		    			// Added over the existing content at full size, so the page covers the
		    			// game until it is hidden.
		    			m_currentActivity.addContentView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		    	}else{
		    		// The view stays attached after CloseWeb, so reopening only makes it visible
		    		// again and loads the new URL.
		    		web.setVisibility(WebView.VISIBLE);    
		            WebView webView = web.findViewById(R.id.webView1);
		            webView.loadUrl(YAHOO_URL); 
		    	}
			}
		});
	}
	
	public static void OpenWebSupport(){
		m_currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Same flow as OpenWeb, but formats the YahooUrlV5 template with seven arguments:
				// the four device values, strLastYahooAccount, then lang and bindAcctId.
				YAHOO_URL = CPlusConnect.GetInstance().CallGetConfigValue("YahooUrlV5");
                
				String webDeviceId  = CPlusConnect.GetInstance().CallGetUserDefaultValue("WebDeviceID");
	            String appStorageinstallationID  =  CPlusConnect.GetInstance().CallGetUserDefaultValue("WebAppStorageInstallationID");
	            String deviceStorageinstallationID  = CPlusConnect.GetInstance().CallGetUserDefaultValue("WebDeviceStorageInstallationID");
	            String strDeviceNo = CPlusConnect.GetInstance().CallGetUserDefaultValue("WebDeviceNo");
				String lastYahooAccount = CPlusConnect.GetInstance().CallGetUserDefaultValue("strLastYahooAccount");
				String lang = "";
				String bindAcctId = "";

	            YAHOO_URL = String.format(YAHOO_URL,
	            		webDeviceId,appStorageinstallationID,
	    				deviceStorageinstallationID,strDeviceNo,lastYahooAccount,lang,bindAcctId);
	            
	    		
	    		
	    		// If OpenWeb already created the overlay, this branch is skipped and only the
	    		// loaded URL changes.
	    		if(web == null){
	    			CookieManager cookieManager = CookieManager.getInstance();
	    			cookieManager.setAcceptCookie(true);
	    			cookieManager.acceptCookie();
		    		LayoutInflater layoutInflater = m_currentActivity.getLayoutInflater();   
		            web  = layoutInflater.inflate(R.layout.yahoo,null); 
		            WebView webView = web.findViewById(R.id.webView1);
		            webView.setWebViewClient( new YahooWeb());
		            webView.loadUrl(YAHOO_URL); 
		            webView.getSettings().setJavaScriptEnabled(true);//加入JavaScript啟用語法
		    		ImageButton btn = web.findViewById(R.id.imageButton1);    	
		    		btn.setOnClickListener(new OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View view) {
		    				m_currentActivity.runOnUiThread(new Runnable() {
		    					
		    					

		    					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		    					@Override
		    					public void run() {
		    						InputMethodManager inputManager = 
		    					            (InputMethodManager)m_currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		    					            inputManager.hideSoftInputFromWindow(web.getWindowToken(), 0);
		    					          
		    					    web.setVisibility(WebView.GONE);    
		                        	SetConnectionState(2);
		    			            hideNavigation();
		    					}
		    				});
		    			}
		    		});
		    			m_currentActivity.addContentView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		    	}else{
		    		web.setVisibility(WebView.VISIBLE);    
		            WebView webView = web.findViewById(R.id.webView1);
		            webView.loadUrl(YAHOO_URL); 
		    	}
			}
		});
	}	

	@SuppressLint("NewApi")
	private static void hideNavigation() {
		// Reapplied after each close so the game returns to full-screen; the ORed mask replaces
		// any previous decor visibility flags.
		m_currentActivity.getWindow().getDecorView().setSystemUiVisibility(
            // Keep the layout stable when the system bars hide and show
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
            // Lay out as if the navigation bar were hidden
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
            // Lay out as if the status bar were hidden
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
            // Hide navigation bar
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
            // Hide status bar
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            // Sticky immersive mode
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
	}
}
