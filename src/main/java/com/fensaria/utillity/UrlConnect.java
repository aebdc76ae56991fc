/*
 * Static bridge between the native game engine and the Android UI for the login boxes, the
 * registration, payment and news web views, Facebook login, the in-app purchase records and device
 * registration with a push-messaging server. The static view fields are assigned from outside, and
 * initialJavaUnitPosAndSize then initialJavaUnitVisibleAndTouch (both run by getEnter) must run
 * before the show and hide setters, because those setters read the scaled sizes and touch
 * listeners that these two methods set up. Nearly every UI change is posted to curActivity's UI
 * thread, while server calls through HttpsHandler run on the calling thread. Results go back to
 * the engine through the native callbacks, and purchase records stay in a local database until the
 * server confirms them.
 */
package com.fensaria.utillity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.gcm.GCMRegistrar;
import com.fensaria.mjstar31.BillingService;
import com.fensaria.mjstar31.PurchaseDatabase;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlConnect {
	private static final String TAG = "mjstar31_urlConnect";
	
	/**
	 * Base address of the device registration service; register appends "/AddRegistration" to it
	 * for its POST.
	 */
	public static final String AndroidService = "http://203.0.113.218/AndroidService/AndroidService.asmx";	//GCM Server
    
	/**
	 * Input boxes assigned from outside; every setter and getter below uses them with no null
	 * check, so they must be set first.
	 */
	public static EditText AcctET;
    public static EditText PawdET;
    public static EditText NickET;
    public static EditText VrfyET;
    
    /**
     * Host layouts whose padding, set in initialJavaUnitPosAndSize, places the account, password,
     * verification and nickname boxes respectively.
     */
    public static RelativeLayout RL1;
    public static RelativeLayout RL2;
    public static RelativeLayout RL3;
    public static RelativeLayout RL4;
    
    /**
     * Helper edit box that forShowWebView shrinks to zero size each time a web view is shown.
     */
    public static EditText editForWebView;
    public static WebView registerWebViewr;
    public static WebView payWebViewr;
    public static WebView boardWebViewr;
    public static WebView boardADWebViewr;
    public static RelativeLayout RLpayWeb;
    public static RelativeLayout RLweb;
    public static RelativeLayout RLBoardWeb;
    /**
     * Cancel flags read outside these methods; loading a page resets the matching flag to false,
     * and ShowNotConnect or stopLoadPayWebView raises it.
     */
    public static boolean isRegisterLoadCancel = false;
    public static boolean isPayLoadCancel = false;
    public static boolean isBankruptcy = false;
    
    /**
     * Every UI call here goes through this activity, so setCurrentActivity must run before any
     * other method.
     */
    public static Activity curActivity;
    public static Cocos2dxGLSurfaceView gameView;
    private static MyTouchListener RegisterWebViewTouchListener;
    private static MyTouchListener PayWebViewTouchListener;
    
    /**
     * Last reply from the Facebook login server call, kept after setUserDataAndReceiveLC finishes.
     */
    public static String line;
    /**
     * Login code used as the "lc" query value of the pay page URLs and stored as the user ID of
     * each saved purchase record; empty until setUserLC is called.
     */
    private static String userlc = "";
    
    /**
     * Last visibility each setter applied: 1 means shown, any other value hidden; ShowNeedItem
     * reapplies them.
     */
    public static int isShowAcPwET;
    public static int isShowVrfyET;
    public static int isShowNickET;
    public static int isShowWebViewr;
    public static int isShowPayWebViewr;
    
    /**
     * Screen size in pixels, which must be set before initialJavaUnitPosAndSize; if either is left
     * at 0 the scale becomes 0 and every scaled size and offset collapses to 0 or to the padding
     * alone.
     */
    public static double fScreenWidth = 0;
    public static double fScreenHeight = 0;
    /**
     * Ratio from the 480 by 320 design space to screen pixels, also used to place the news and ad
     * web views.
     */
    private static double fScaleRate;
    
    /**
     * Box sizes in pixels; these starting values are replaced by scaled ones in
     * initialJavaUnitPosAndSize.
     */
    private static int EditHigh = 33;
    private static int EditWideAcct = 154;
    private static int EditWideVrfy = 100;
    private static int EditWideNick = 130;
    private static int FontSize = 12;
    
    /**
     * Used as the app ID sent with Facebook logins and for the temporary Facebook instance built
     * in logoutFromFB.
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Permissions requested by loginToFB; a retry after a "-99" login reply asks for none.
     */
    private static final String[] PERMISSIONS = new String[] {"email", "publish_stream"};
	public static Facebook authenticatedFacebook;
	/**
	 * Shared helper that performs the login, registration, nickname and purchase check requests;
	 * each call blocks the calling thread until it returns.
	 */
	public static ConnectHttps HttpsHandler = new ConnectHttps();
	public static String FBappId;
	public static String FBuserID;
	public static String FBuserAccessToken;
	/**
	 * Allows one silent re-authorization after a "-99" login reply; it flips on each such reply,
	 * so the next "-99" shows an error instead.
	 */
	public static boolean isFirstLoginFBError = true;
	
	/**
	 * Set while a nickname request is in progress so that a second call made in the meantime is
	 * dropped.
	 */
	static boolean IsNicknameSend = false;
	
	public static void setCurrentActivity(Activity activity) {
		curActivity = activity;
	}
	
	public static String getLoginIP() {
		return LoginIP;
	}

	public static int getLoginPort() {
		return LoginPort;
	}
	
	/* open url */
	public static void connectUrl (final String url) {
		// Checks the network and starts an ACTION_VIEW intent for the URL on a new thread; nothing
		// happens when offline or when no activity is set.
		new Thread() {
		  public void run() {
			  if (UrlConnect.isNetworkConnected() && curActivity != null) {
				  Uri uri = Uri.parse(url);
				  Intent it = new Intent(Intent.ACTION_VIEW, uri);
				  curActivity.startActivity(it);
			  }
		  }
		}.start();
	}
	
	// 確認網路
	public static boolean isNetworkConnected() {
	    // Reads the active network from the system connectivity service; this needs curActivity to
	    // be set.
	    ConnectivityManager conMan = (ConnectivityManager) curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    android.net.NetworkInfo activeNetwork = conMan.getActiveNetworkInfo(); 
	    // No active network, as in airplane mode, counts as disconnected.
	    return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/* for Regist and Money */
	// for register and getT 
	public static void setUserLC (String lc) { userlc = lc; }
	// for money
	public static void setBankruptcy() { Log.d("DEBUG", "setBankruptcy"); isBankruptcy = true;}
	// show ac pw et
	public static void ShowNeedItem () {
		// Reapplies the stored flags to the five input and web views; the news and ad views are
		// not included because their setter keeps no flag.
		setAcPwVisible(isShowAcPwET);
		setVfVisible(isShowVrfyET);
		setNickVisible(isShowNickET);
		setWebViewVisible(isShowWebViewr);
		setPayWebViewVisible(isShowPayWebViewr);
	}
	// 設定註冊網頁顯示狀態
	public static void setWebViewVisible (final int isVisible) {
		// The latch lets the caller wait until the UI thread has applied the change; countDown
		// sits in finally so the wait ends even if a view call throws.
		final CountDownLatch latch=new CountDownLatch(1);
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  try {
	    		  // The flag is stored inside the UI runnable, so it changes only when that
	    		  // runnable runs, not when this method returns.
	    		  isShowWebViewr = isVisible;
			      if(isVisible == 1) {
			    	  forShowWebView();
				      registerWebViewr.setVisibility(WebView.VISIBLE);
				      registerWebViewr.requestFocus(View.FOCUS_DOWN);
				      registerWebViewr.setOnTouchListener(RegisterWebViewTouchListener);
			      }else{
			    	  registerWebViewr.setVisibility(WebView.INVISIBLE);
			      }	
	    	  }finally {
	    		  latch.countDown();
	    	  }
	      }
	    });
		try {
			// Waits at most 50 ms, then returns even if the UI thread has not yet run the change;
			// when called on the UI thread, runOnUiThread runs the code at once and the latch is
			// already released.
			latch.await(50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {}
	}
	// 設定帳號密碼框顯示狀態
	public static void setAcPwVisible(final int isVisible) {
		final CountDownLatch latch=new CountDownLatch(1);
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  try {
	    		  isShowAcPwET = isVisible;
			      if(isVisible == 1) {
			    	  AcctET.setVisibility(EditText.VISIBLE);
				      PawdET.setVisibility(EditText.VISIBLE);
				      
				      AcctET.bringToFront();
				      PawdET.bringToFront();
				      
				      // Uses the scaled sizes, so the boxes keep their default sizes until
				      // initialJavaUnitPosAndSize has run.
				      AcctET.setWidth(EditWideAcct);
				      AcctET.setHeight(EditHigh);
				      PawdET.setWidth(EditWideAcct);
				      PawdET.setHeight(EditHigh);
				      
				      AcctET.setTextSize(FontSize);
				      PawdET.setTextSize(FontSize);
				      
			      }else{
			    	  AcctET.setVisibility(EditText.INVISIBLE);
				      PawdET.setVisibility(EditText.INVISIBLE);
			      }	
	    	  }finally {
	    		  latch.countDown();
	    	  }
	      }
	    });
		try {
			latch.await(50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {}
	}
	// 設定驗證框顯示狀態
	public static void setVfVisible(final int isVisible) {
		// Unlike the two setters above, this one posts and returns at once without waiting for the
		// UI thread.
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  isShowVrfyET = isVisible;
		      if(isVisible == 1) {
			      VrfyET.setVisibility(EditText.VISIBLE);  
			      VrfyET.bringToFront();
			      VrfyET.setWidth(EditWideVrfy);
			      VrfyET.setHeight(EditHigh);	    	  
			      VrfyET.setTextSize(FontSize);
		      }else{
		    	  VrfyET.setVisibility(EditText.INVISIBLE);
		      }
	      }
	    });
	}
	// 設定暱稱框顯示狀態
	public static void setNickVisible(final int isVisible) {
		curActivity.runOnUiThread(new Runnable() {
	      public void run() { 
	    	  isShowNickET = isVisible;
		      if(isVisible == 1) {
			      NickET.setVisibility(EditText.VISIBLE);
			      NickET.bringToFront();
			      NickET.setWidth(EditWideNick);
			      NickET.setHeight(EditHigh);
			      NickET.setTextSize(FontSize);
		      }else{
		    	  NickET.setVisibility(EditText.INVISIBLE);
		      }
	      }
	    });
	}
	// 設定購買網頁顯示狀態
	public static void setPayWebViewVisible(final int isVisible) {
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  isShowPayWebViewr = isVisible;
		      if(isVisible == 1) {
		    	  // Shrinks the helper edit box first so the pay page can take keyboard input.
		    	  forShowWebView();
		    	  payWebViewr.setVisibility(WebView.VISIBLE);
			      payWebViewr.requestFocus(View.FOCUS_DOWN);
			      payWebViewr.setOnTouchListener(PayWebViewTouchListener);
		      }else{
		    	  payWebViewr.setVisibility(WebView.INVISIBLE);
		      }
	      }
	    });
	}
	// 購買網頁
	public static void loadPayWebView() {
		curActivity.runOnUiThread(new Runnable() {
			public void run() {
				String paywebURL;
				// The bankruptcy flag is used once: a single load after setBankruptcy uses the
				// bankruptcy return page, then later loads use the normal bank page.
				if(isBankruptcy) {
					paywebURL = paywebURLF + userlc + bankruptcyURLB;
					isBankruptcy = false;
				}else {
					paywebURL = paywebURLF + userlc + paywebURLB;
				}
    	  		// Clears any earlier stop request before starting the new load.
    	  		isPayLoadCancel = false;
				payWebViewr.loadUrl(paywebURL);
				Log.d("DEBUG", "DEBUG loadPayWebView");
			}
		});
	}
	// 續接購買網頁
	public static void loadPayWebViewURL(final String paywebURL) {
		curActivity.runOnUiThread(new Runnable() {
			public void run() {
    	  		isPayLoadCancel = false;
				payWebViewr.loadUrl(paywebURL);
			}
		});
	}
	// 停止loading網頁
	public static void stopLoadPayWebView() { isPayLoadCancel = true; }
	// 遊戲公告
	public static void LoadNewsWebView() {
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  // Loads the news page and the ad page into their views, then resets the news view to
	    	  // the scaled board size with no margins.
	    	  boardWebViewr.loadUrl(GTBoardContentURL);
	    	  boardADWebViewr.loadUrl(GTBoardADURL);
	    	  
	    	  RelativeLayout.LayoutParams prams =new RelativeLayout.LayoutParams(BoardW,BoardH);
	    	  RLBoardWeb.updateViewLayout(boardWebViewr, prams);
	      }
	    });
	}
	// 設定遊戲公告畫面顯示狀態
	public static void setGtBoardWebViewVisible(final int isVisible) {
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
		      if(isVisible == 1) {
		    	  forShowWebView();
			      boardWebViewr.setVisibility(WebView.VISIBLE);
			      boardADWebViewr.setVisibility(WebView.VISIBLE);
		      }else{
		    	  boardWebViewr.setVisibility(WebView.INVISIBLE);
		    	  boardADWebViewr.setVisibility(WebView.INVISIBLE);
		      }
	      }
	    });
	}
	/**
	 * Centers the news view on a point given in 480 by 320 design units, scaled to pixels.
	 */
	public static void setNewsWebView(final int x, final int y, final int isVisible) {
		curActivity.runOnUiThread(new Runnable() {
      	  public void run() {
      		  forShowWebView();
      		  if(isVisible == 1) boardWebViewr.setVisibility(WebView.VISIBLE);
      		  else  boardWebViewr.setVisibility(WebView.INVISIBLE);
      		  
      		  RelativeLayout.LayoutParams prams =new RelativeLayout.LayoutParams(BoardW,BoardH);
      		  // With scale 2.25 and x 240, BoardW is 630, so leftMargin is 540 minus 315, which
      		  // gives 225; RLBoardWeb's padding then adds the letterbox offset.
      		  prams.leftMargin=(int)(x*fScaleRate)-BoardW/2;
      		  prams.topMargin=(int)(y*fScaleRate)-BoardH/2;
      		  RLBoardWeb.updateViewLayout(boardWebViewr, prams);
      	  }
      });
	}
	/**
	 * Works like setNewsWebView, but with the ad view's scaled size, whose height comes from 74
	 * design units.
	 */
	public static void setBoardADWebView(final int x, final int y, final int isVisible) {
		curActivity.runOnUiThread(new Runnable() {
      	  public void run() {
      		  forShowWebView();
      		  if(isVisible == 1) boardADWebViewr.setVisibility(WebView.VISIBLE);
      		  else  boardADWebViewr.setVisibility(WebView.INVISIBLE);
      		  
      		  RelativeLayout.LayoutParams prams =new RelativeLayout.LayoutParams(BoardADW,BoardADH);
      		  prams.leftMargin=(int)(x*fScaleRate)-BoardADW/2;
      		  prams.topMargin=(int)(y*fScaleRate)-BoardADH/2;
      		  RLBoardWeb.updateViewLayout(boardADWebViewr, prams);
      	  }
      });
	}
	// 重設畫面顯示狀態
	public static void setJavaUnitViewBeVisible() {
		// Only shrinks the helper edit box so the web views get input again.
		curActivity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  forShowWebView();
	      }
	    });
	}
	
	/*-----------------------------------
	 * 以下為註冊相關函式
	-----------------------------------*/
	// 清空註冊字串
	public static void clearupInput() { 
        // Empties the account, password and verification boxes; the nickname box is cleared
        // separately by clearupNickname.
        curActivity.runOnUiThread(new Runnable() {
		      public void run() {
		    	  AcctET.setText("");
		    	  PawdET.setText("");
		    	  VrfyET.setText("");
		      }
		    });
    }
	public static void clearupNickname() { 
        curActivity.runOnUiThread(new Runnable() {
		      public void run() {
		    	  NickET.setText("");
		      }
		    });
    }
	// 取使用者輸入帳號
	public static String getAccount() {
        // Reads the box directly on the calling thread; the value is whatever the box holds at
        // that moment, and it is "" after clearupInput has run.
        return AcctET.getText().toString();
    }
	// 取使用者輸入密碼
    public static String getPassword() {
        return PawdET.getText().toString();
    }
    // 取使用者輸入暱稱
    public static String getNickname() {
    	return NickET.getText().toString();
	}
    // 取使用者輸入驗證碼
    public static String getVerifycode() {
    	return VrfyET.getText().toString();
    }
	// 設定帳號字串
    public static void setAccount (final String sAccount) {
    	// Posted to the UI thread, so a getAccount call made right after this may still return the
    	// old text.
    	curActivity.runOnUiThread(new Runnable() {
  	      public void run() { AcctET.setText(sAccount); }
  	    });
    }
	// 設定密碼字串
    public static void setPassword (final String sPassword) {
    	curActivity.runOnUiThread(new Runnable() {
  	      public void run() { PawdET.setText(sPassword); }
  	    });
    }
    
    /**
     * Encodes x as Big5 and as UTF-8, prints both byte counts to standard output, and returns the
     * Big5 bytes decoded again with the platform default charset; for example, one Chinese
     * character counts 2 bytes in Big5 and 3 in UTF-8.
     */
    static String getWhichString(String x)throws UnsupportedEncodingException {
		byte y[] = x.getBytes("big5");
		for(int i=0;i<y.length;i++){
		}
		System.out.println("y.length: "+y.length);
		
		byte z[] = x.getBytes("utf-8");
		for(int i=0;i<z.length;i++){
		}
		System.out.println("z.length: "+z.length);

		String n1 = new String(y);
		String n2 = new String(z);

		return n1;
    }
    
    // Big5 轉成 UTF-8
    public static String getUTF8FromBig5(byte []sString) throws UnsupportedEncodingException {
    	// Decodes bytes that hold Big5 text into a Java string.
    	return new String(sString, "big5");
    }
    // 取得 utf-8 或是 big5 長度
    public static int getByteLength(String text, String type){
        // Returns the number of bytes text takes in the named charset; for example, "中文" gives 4
        // for "big5" and 6 for "utf-8".
        byte[] bytes = null;
        try {
              bytes = text.getBytes(type);
        } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
        }
        return bytes.length;
    }
	// 設定go鈕檢查
	public static void getEnter() {
		// Sizing has to come first, because the visibility pass that follows runs setters that
		// read the scaled sizes.
		initialJavaUnitPosAndSize();
		initialJavaUnitVisibleAndTouch();
    }
	/**
	 * Native methods are bound through JNI, so they can only be called once the game's native
	 * library is loaded.
	 */
	public static native void nativeCallExitGame();
	public static void exitGameChick() {
		Log.d("UrlConnect", "DEBUG exitGameChick");
		// Shows a confirmation dialog asking whether to leave the game; only the positive button
		// calls the native exit, and the negative button just closes the dialog.
		curActivity.runOnUiThread(new Runnable() {
		      public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
					builder.setMessage("確定要離開遊戲嗎？");
					builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							nativeCallExitGame();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
		      }
		    });
	}
	
	public static void logoutChick() {}
	
	// 紀錄遊戲視窗大小
	private static int BoardH;
	/**
	 * Pixel sizes of the news and ad web views, derived from the design sizes in
	 * initialJavaUnitPosAndSize.
	 */
	private static int BoardW;
	private static int BoardADH;
	private static int BoardADW;
	
	public static void initialJavaUnitPosAndSize() {
		// Design resolution that the box positions below are given in.
		double fGameViewWidth = 480; 	//記錄遊戲畫面設定大小
		double fGameViewHeight = 320;
		double fWidthRate = fScreenWidth / fGameViewWidth;
		double fHeightRate = fScreenHeight / fGameViewHeight;
		// Takes the smaller ratio so the whole 480 by 320 area fits; for a 1280 by 720 screen the
		// ratios are 2.667 and 2.25, so the scale is 2.25.
		if(fWidthRate <= fHeightRate)	fHeightRate = fWidthRate;	//取較小邊
		fScaleRate = fHeightRate;
		// Centers the scaled area: 1280 minus 1080, halved, gives 100 pixels on each side, and 720
		// minus 720 gives no top offset; the cast comes before the integer division.
		int iPadWidth = (int)(fScreenWidth - (fScaleRate * fGameViewWidth)) / 2; 
		int iPadHeight = (int)(fScreenHeight - (fScaleRate * fGameViewHeight)) / 2; 
		
		int EditPosAcctX = 292;
		int EditPosAcctY = 50;
		int EditPosPswdY = 86;
		
		int EditPosVrfyX = 310;
		int EditPosVrfyY = 122;
		
		int EditPosNickX = 46;
		int EditPosNickY = 50;
		
		int WebPosPayX = 0;
		int WebPosPayY = 38;
		
		int EditHighDf = 33;
		int EditWideAcctDf = 154;
		int EditWideVrfyDf = 100;
		int EditWideNickDf = 130;
		int FontSizeDf = 10;
		
		int BoardWidth = 280; 
		int BoardHeight = 304;
		int BoardADHight = 74;
		
		// Left and top padding place each box at its design position plus the letterbox offset;
		// for example, the account box goes to 292 times 2.25 plus 100, which is 757, and to 112
		// from the top.
		RL1.setPadding(
			 (int)(EditPosAcctX * fScaleRate) + iPadWidth,
			 (int)(EditPosAcctY * fScaleRate) + iPadHeight,
			 iPadWidth,
			 iPadHeight
		);		
		RL2.setPadding(
			(int)(EditPosAcctX * fScaleRate) + iPadWidth,
			(int)(EditPosPswdY * fScaleRate) + iPadHeight,
			iPadWidth,
			iPadHeight
		);
		RL3.setPadding(
			(int)(EditPosVrfyX * fScaleRate) + iPadWidth,
			(int)(EditPosVrfyY * fScaleRate) + iPadHeight,
			iPadWidth,
			iPadHeight
		);
		RL4.setPadding(
			(int)(EditPosNickX * fScaleRate) + iPadWidth,
			(int)(EditPosNickY * fScaleRate) + iPadHeight,
			iPadWidth,
			iPadHeight
		);
		
		RLpayWeb.setPadding(
			(int)(WebPosPayX * fScaleRate) + iPadWidth,
			(int)(WebPosPayY * fScaleRate) + iPadHeight,
			iPadWidth,
			iPadHeight
		);
		
		// The board host only gets the letterbox offsets, because setNewsWebView and
		// setBoardADWebView place their views with margins.
		RLBoardWeb.setPadding(
			(int)(WebPosPayX * fScaleRate) + iPadWidth,
			iPadHeight,
			iPadWidth,
			iPadHeight
		);
		
		// With scale 2.25, the boxes become 74 pixels high, the account and password boxes 346
		// wide, and the font size 22.
		EditHigh = (int)(EditHighDf * fScaleRate);
		EditWideAcct = (int)(EditWideAcctDf * fScaleRate);
		EditWideVrfy = (int)(EditWideVrfyDf * fScaleRate);
		EditWideNick = (int)(EditWideNickDf * fScaleRate);
		FontSize = (int)(FontSizeDf * fScaleRate);
		
		// The ad view shares the news width of 280 design units; only its height of 74 units
		// differs.
		BoardW = (int)(BoardWidth * fScaleRate);
		BoardH = (int)(BoardHeight * fScaleRate);
		BoardADW = (int)(BoardWidth * fScaleRate);
		BoardADH = (int)(BoardADHight * fScaleRate);
	}
	/**
	 * Hides all six views and stores their flags as 0, then attaches the touch listeners and page
	 * clients; JavaScript is switched on only for the news and ad views.
	 */
	public static void initialJavaUnitVisibleAndTouch() {
		setAcPwVisible(0);
		setVfVisible(0);
		setNickVisible(0);
		setWebViewVisible(0);
		setPayWebViewVisible(0);
		setGtBoardWebViewVisible(0);
		
		// The listeners are kept in fields so that setWebViewVisible and setPayWebViewVisible can
		// attach the same instances again each time the views are shown.
		RegisterWebViewTouchListener = new MyTouchListener();
		registerWebViewr.requestFocus(View.FOCUS_DOWN);
		registerWebViewr.setOnTouchListener(RegisterWebViewTouchListener);
	    registerWebViewr.setWebViewClient(new MyWebViewClient());
	    
	    PayWebViewTouchListener = new MyTouchListener();
	    payWebViewr.requestFocus(View.FOCUS_DOWN);
	    payWebViewr.setOnTouchListener(PayWebViewTouchListener);
	    payWebViewr.setWebViewClient(new MyWebViewClient());
	    
	    boardWebViewr.setWebViewClient(new MyWebViewClient());
	    boardADWebViewr.setWebViewClient(new MyWebViewClient());
   
	    WebSettings websettings = boardWebViewr.getSettings();
		websettings.setJavaScriptEnabled(true);
		WebSettings websettingsa = boardADWebViewr.getSettings();
		websettingsa.setJavaScriptEnabled(true);	
	}
	public static void forShowWebView(){
		// shrink the helper edit box to zero size so the web pages get input
		editForWebView.setWidth(0);
		editForWebView.setHeight(0);
	}
	// login <--> register
	public static native void nativeCallRegisterEnd();
	/**
	 * Native callback for the back key; like the other native methods here, it needs the game
	 * library to be loaded.
	 */
	public static native void nativeCallKeyBackClicked();
	
	/*-----------------------------------
	 * 以下為遊戲公告相關函式
	-----------------------------------*/
	public static final String GTBoardContentURL = "http://www.playportal.example/Games/Mobile/FreePlay/InGame/news/index.aspx?game=mjstar31_android_gp";
	public static final String GTBoardADURL = "http://www.playportal.example/Games/Mobile/FreePlay/InGame/AD/index.aspx?areaid=MOBILE_I371_ANDROID_NOTICE_GOOGLEPLAY";
	
	/*-----------------------------------
	 * 以下為註冊相關函式
	-----------------------------------*/
	//註網頁
	public static final String LoginIP = "203.0.113.182";
	/**
	 * Login server address and port returned by getLoginIP and getLoginPort.
	 */
	public static final int LoginPort = 2594;	
	public static final String FBLoginHttps = "https://ma.playportal.example/Webs/Facebook2/Member/receive_login.aspx?mode=1";
	public static final String FBRegisterHttps = "https://ma.playportal.example/Webs/Facebook2/Member/InGameRegister.aspx?mode=1&f_strExtend=forreg%3dMEMBER_REGISTER_GT_20120612_1X1_001_R";
	public static final String FBRegisterHttpsCount = "http://ma.playportal.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120612_1X1_001&t=HIT";

 	public static final String NicknameRegisterHttp = "http://ex.playportal.example/Games/client/Apply/index.aspx?mode=1";
 	public static final String NicknameRegisterHttpReferer = "http://ex.playportal.example"; // 用來寫referer

 	/**
 	 * Pay page URL prefix; loadPayWebView appends userlc and then one of the two return suffixes
 	 * that follow.
 	 */
 	public static final String paywebURLF = "https://www1.playportal.example/common/al.aspx?lc=";
	public static final String paywebURLB = "&re=https%3a%2f%2fwww1.playportal.example%2fGames%2fMobile%2fFreeplay%2fAndroid%2fBank%2findex.aspx%3fq_strAppID%3dcom.igs.mjstar31";
	public static final String bankruptcyURLB = "&re=https%3a%2f%2fwww1.playportal.example/Games/Mobile/FreePlay/Android/Bank/Sms/explain.aspx?bk=1";
	public static final String RegisterUrl = "http://www.playportal.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120612_1X1_001&t=HIT&re=games%2fmobile%2fmember%2fMobileRegister.aspx%3fmode%3d2%26forreg%3dMEMBER_REGISTER_GT_20120612_1X1_001_R";

	/*-----------------------------------
	 * 以下為購買網頁相關函式
	------------------------------------*/
	public static final int TYPE_SEND_SCORE = 1;
	public static final int TYPE_SEND_ACH = 2;
	public static final int TYPE_LOAD_ACH = 3;
	public static final int TYPE_TO_MARKET = 4;
	public static final int TYPE_HEYZAP_CHECKIN = 5;
	/**
	 * Purchase records are posted to the first address through the pay web view, and their status
	 * is checked at the second through HttpsHandler.
	 */
	public static final String iAP_PostUrl = "https://bank.playportal.example/Bank/GooglePlay/Settle.aspx";
	public static final String iAP_CheckPostUrl = "https://bank.playportal.example/common/receive/GooglePlay/Settle.aspx";
	/*-----------------------------------
	 * 以下為購買完成後seSMS網頁相關函式
	------------------------------------*/
	public static final String smsSuccess = "http://www.playportal.example/Games/Mobile/FreePlay/Android/Bank/Sms/succeeded.aspx";
	public static final String smsFail = "http://www.playportal.example/Games/Mobile/FreePlay/Android/Bank/Sms/failed.aspx";
	/*-----------------------------------
	 * 以下為儲值相關函式
	------------------------------------*/
	// Member services
	public static BillingService mBillingService;
    
	private static PurchaseDatabase mPurchaseDatabase;
	/**
	 * Passed as the developer payload with every purchase request; it stays null here.
	 */
	private static String mPayloadContents = null;
	/**
	 * Dialog IDs passed to Activity.showDialog, so the activity must be able to build a dialog for
	 * each one.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	private static final int DIALOG_BUY_SUCCESS = 4;
	private static final int DIALOG_BUY_FAILED = 5;
	
	/**
	 * When 1, the next purchase status callback shows a success or failure dialog and then resets
	 * it to 0; 0 keeps the callbacks silent.
	 */
	private static int showPurchaseDialogFlag = 0;

    public static native void nativeCallUnloading();
    public static native void nativeCallShowNotConnect();
    public static native void nativeCallShowInput();
    public static native void nativeCallSendRequestLc();
    public static native void nativeCallReloadPayWebView();
	public static native void nativeCallCCMessageBox(String outMessage, String outTitle);
	public static native void nativeCallCancelStopLoading();
	private static native void nativeCallNotifyRegisterNicknameResult(boolean blResult);
	private static native void nativeCallNicknameRegisterCancel();
	public static native void nativeCallShowFailedLogin();
	private static native void nativeCallFBLoginLoading();
	private static native void nativeCallSetUserData(String strLoginKey);
	private static native int nativeCallIsLoggedIn();
	public static native void nativeCallSetAccount(String account);

	/**
	 * Fires when the registration page takes too long: it marks the load as cancelled, tells the
	 * engine to stop its loading screen and show the offline notice, brings back the account and
	 * password boxes, and ends the registration screen.
	 */
	public static class ShowNotConnect extends TimerTask {
		public void run() {
			//取消stoploading
			isRegisterLoadCancel = true;
			//通知cocos取消Unloading , 顯示SetInputVisible
			nativeCallUnloading();
			nativeCallShowNotConnect();
			// Runs on the timer thread, so this waits up to 50 ms for the UI thread to show the
			// boxes.
			setAcPwVisible(1);
			nativeCallRegisterEnd();
		}
	}

	/**
	 * Timeout timer and task from the latest CallRegister; they are replaced on each call.
	 */
	public static Timer webViewLoadTimeout = null;
	public static TimerTask webViewLoadTimeoutTask = null;

	/**
	 * When online, starts loading the registration page and arms a 30000 ms timeout; when offline,
	 * runs the same steps as ShowNotConnect at once.
	 */
	public static void CallRegister() {
		if (isNetworkConnected()) {
			curActivity.runOnUiThread(new Runnable() {
			    public void run()
			    {
			    	isRegisterLoadCancel = false;
			    	registerWebViewr.loadUrl(RegisterUrl);	   
			        }
			    });
			// A new Timer is created on each call, so each call arms its own timeout.
			webViewLoadTimeout = new Timer();
			webViewLoadTimeoutTask = new ShowNotConnect();
			//設定計時
			webViewLoadTimeout.schedule(webViewLoadTimeoutTask, 30000); 
		} else {
			
			nativeCallUnloading();
			nativeCallShowNotConnect();
			setAcPwVisible(1);
			nativeCallRegisterEnd();
			
		}
	}
    /*-----------------------------------
     * 以下為FB相關函式
    -----------------------------------*/    
	public static void setCurrentFacebook(Facebook curFacebook) {authenticatedFacebook = curFacebook;}
	
	public static void setUserDataAndReceiveLC(String accessToken) 
	throws JSONException, FacebookError, MalformedURLException, IOException {
		// Fetches the user's profile from Facebook on the calling thread and keeps the user ID,
		// token and app ID for the login request that follows.
		String jsonUser = authenticatedFacebook.request("me");
		JSONObject obj = Util.parseJson(jsonUser);
		String name = obj.optString("name");
		FBuserID = obj.optString("id"); 
		FBuserAccessToken = accessToken;
		FBappId = FACEBOOK_APP_ID;
		
		line = sentLoginByFBAndGetReturn();
		// A reply of "0" means a first login: the account is registered, and the reply is searched
		// for an LC value, then a MESSAGE text, and failing both a generic error is shown.
		if(line.equals("0")) {// 第一次登入
			String registerRequest = HttpsHandler.GetHttpsRegister();
			// Start offsets point just after each opening tag, so substring returns only the text
			// between the tags.
			int iLCf = registerRequest.indexOf("<LC>") + "<LC>".length();
			int iLCb = registerRequest.indexOf("</LC>");
			int iMSGf = registerRequest.indexOf("<MESSAGE>") + "<MESSAGE>".length();
			int iMSGb = registerRequest.indexOf("</MESSAGE>");
			if(iLCf > 0 && iLCb > 0) {
				String lc = registerRequest.substring(iLCf, iLCb);
	            nativeCallFBLoginLoading();
				nativeCallSetUserData(lc);
			}else if(iMSGf > 0 && iMSGb > 0) {
				nativeCallCCMessageBox(dealTheMessage(registerRequest.substring(iMSGf, iMSGb)), "註冊錯誤");
			}else {
				nativeCallCCMessageBox("ERROR", "註冊錯誤");
			}
		}else if(line.equals("-99")) {
			// On the first "-99" reply, re-authorizes with no permissions and clears the flag; a
			// second "-99" in a row shows a connection error and sets the flag back for next time.
			if(isFirstLoginFBError) {
				isFirstLoginFBError = false;
				authenticatedFacebook.authorize(curActivity, new String[]{}, new FBListener());
			}else {
				isFirstLoginFBError = true;
				nativeCallCCMessageBox("連線異常", "連線異常");
			}
		}else if(line.equals("-100") || line.equals("-101")) {
			// Replies "-100" and "-101" show a connection error; any other reply is treated as the
			// login code.
			nativeCallCCMessageBox("連線異常", "連線異常");
		}else {
			//判斷是否已登入
			if (nativeCallIsLoggedIn() != 1) {
		        // Passes the reply to the engine as the login key only when the engine reports it
		        // is not yet logged in, so a repeated callback does not log in twice.
		        nativeCallFBLoginLoading();
				nativeCallSetUserData(line);
			}
		}
	}
	
	//向遊戲主程序發送註冊完會員中心的暱稱; LC為cocos傳回的LC, nickname為使用者輸入的暱稱, zodiac為使用者輸入的生日
		public static void SendNicknameForRegisterByJava(String LC, String nickname, int zodiac) {
			//防止連點造成同時傳送兩個
			if(!IsNicknameSend) {
				// The guard is set before the request, which blocks this thread, and cleared after
				// it, so a second call made while the request runs does nothing.
				IsNicknameSend = true;
				//比較暱稱註冊是否成功
				String NicknameBack = HttpsHandler.GetHttpNicknameForRegister(LC, nickname, zodiac);	
				// An empty reply notifies nothing and just releases the guard.
				if(!NicknameBack.equals("")) {
					//解析
					int iSTf = NicknameBack.indexOf("<STATE>") + "<STATE>".length();
					int iSTb = NicknameBack.indexOf("</STATE>");
					
					//當有Message的時候，顯示後端所給的訊息    
					int iMSGf = NicknameBack.indexOf("<MESSAGE>") + "<MESSAGE>".length();
					int iMSGb = NicknameBack.indexOf("</MESSAGE>");
					if(iMSGf > 0 && iMSGb > 0)
					{
						nativeCallCCMessageBox(dealTheMessage(NicknameBack.substring(iMSGf, iMSGb)), "帳號錯誤");
					}
					//State會回傳0或 -1, 0成功, -1失敗
					
					//當有State的時候, 顯示遊戲進行狀態 
					if(iSTf > 0 && iSTb > 0)
					{
						// Only a STATE of "0" counts as success; "-1" and any other value report
						// failure.
						String Message = NicknameBack.substring(iSTf, iSTb);
						if(Message.equals("0")) {
							nativeCallNotifyRegisterNicknameResult(true);
						} else if(Message.equals("-1")) {
							nativeCallNotifyRegisterNicknameResult(false);
						} else {
							nativeCallNotifyRegisterNicknameResult(false);
						}
					}
                	//沒有State 發生不知名錯誤 
					else
					{
						// Without a STATE, the nickname registration is cancelled and the user is
						// asked to log in again.
						nativeCallNicknameRegisterCancel();
						nativeCallCCMessageBox("帳號錯誤，請重新登入", "帳號錯誤");
					}
				}			
				IsNicknameSend = false;
			}
		}
	
    /**
     * Takes the text between "![CDATA[" and the first "]]", then removes markup: for example,
     * "<b>Hi</b>" loses "<b>" and then "</b>", which leaves "Hi".
     */
    public static String dealTheMessage(String Message) {
	   	int iCDATAf = Message.indexOf("![CDATA[") + "![CDATA[".length();
  		int iCDTATb = Message.indexOf("]]");
  		String Message2 = Message.substring(iCDATAf, iCDTATb);
  		
  		int iAngleBracketf = Message2.indexOf("<");
  		int iAngleBracketb = Message2.indexOf(">");
  		
  		// The loop stops when a ">" comes before the first "<", as in "a>b<c", so that text is
  		// kept as it is.
  		while(iAngleBracketf > -1 && iAngleBracketb > -1 && iAngleBracketb > iAngleBracketf && Message2.length() > iAngleBracketb) {
	  		String Tempstr = Message2.substring(iAngleBracketf, iAngleBracketb+1);
	  		// replace removes every copy of the found tag at once, so a repeated tag such as
	  		// "<br>" goes in one pass.
	  		Message2 = Message2.replace(Tempstr, "");
	  		iAngleBracketf = Message2.indexOf("<");
	  		iAngleBracketb = Message2.indexOf(">");
  		}
  		return Message2;
    }
    /**
     * Sends the stored app ID, user ID and token through HttpsHandler, blocking until the reply
     * string arrives.
     */
    public static String sentLoginByFBAndGetReturn() {
    	return HttpsHandler.GetHttps(FBappId, FBuserID, FBuserAccessToken);	
    }
    
    /* 1. 檢查之前是否有登入
     * 2. 無：登入
     * 2. 有：登出再重新登入
     */
	public static void PrepareLoginToFB(int blForce) 
	throws JSONException, FacebookError, MalformedURLException, IOException {
			// Logs in directly when no session is valid or when blForce is 1; otherwise logs out
			// first and then logs in.
			if(isLoginFB() == 0 || blForce == 1) loginToFB();
			else {
				logoutFromFB();
				loginToFB();
			}
	}
	
	/**
	 * Authorization opens Facebook's login UI, so it is posted to the UI thread; FBListener
	 * receives the result.
	 */
	public static void loginToFB() {
		try {
			curActivity.runOnUiThread(new Runnable() {
				public void run() {
					authenticatedFacebook.authorize(curActivity, PERMISSIONS , new FBListener());
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	// check login or not : 1 true, 0 false
	public static int isLoginFB() {
		// Returns 1 when the current Facebook session is valid and 0 otherwise.
		return authenticatedFacebook.isSessionValid() ? 1 : 0;
	}
	// 登出: 1 true, 0 false
	public static int logoutFromFB() {
		// Starts at 0 and becomes 1 only when the nested retry with a fresh Facebook instance also
		// fails with error 101 and the message "Invalid API key"; every other path returns 0.
		int i = 0;
		try {
			String response = "";
			// A logout is attempted only when a session is valid; otherwise response stays "" and
			// nothing else happens.
			if(isLoginFB()==1) response = authenticatedFacebook.logout(curActivity);
			if(response.equals("true")) {
				try {
					// After a logout that returned "true", a second logout reply is parsed, and a
					// FacebookError from it leads to the retry below.
					Util.parseJson(authenticatedFacebook.logout(curActivity));
				} catch (FacebookError er) {
					if(er.getErrorCode()==101 && er.getMessage().equals("Invalid API key")
					  ) {
						try {
							// The retry uses a new Facebook object with the app ID, not the
							// authenticated one.
							Facebook tempFacebook = new Facebook(FACEBOOK_APP_ID);
							Util.parseJson(tempFacebook.logout(curActivity));
						} catch (FacebookError erer) {
							if(erer.getErrorCode()==101 && erer.getMessage().equals("Invalid API key")
							  ) i = 1;}
					}					
				}
			}
		} catch (Throwable t) { t.printStackTrace();}
		return i;
	}
	// change language
	public static int getLanguage() {
		// Maps the default locale to 0 for zh_TW or zh_HK, 1 for zh_CN, 2 for any other locale
		// string starting with "zh" (such as zh_SG), and 3 for everything else.
		int i;
		Locale locale = Locale.getDefault(); 
		String language = locale.toString(); 
		if(language.equals("zh_TW") || language.equals("zh_HK")) i = 0;
		else if(language.equals("zh_CN")) i = 1;
		else if(language.subSequence(0,2).equals("zh")) i = 2;
		else i = 3;
		return i;
	}
	
	/**
	 * Returns false when no billing service is set or when any exception occurs; a request the
	 * service refuses also shows the cannot-connect dialog, and only an accepted request returns
	 * true.
	 */
	public static boolean sendRequestPurchase(String goodsID) {
		boolean returnValue;
		try {
			if (mBillingService == null)
				return false;
			else if (mBillingService
					.requestPurchase(goodsID,
							"inapp",
							mPayloadContents) == false){
				returnValue = false;
				curActivity.runOnUiThread(new Runnable() {
					public void run() {
						curActivity.showDialog(DIALOG_CANNOT_CONNECT_ID);
					}
				});
			}else
				returnValue = true;

		} catch (Exception e) { e.printStackTrace(); returnValue = false; }
		return returnValue;
	}
	
	
	/**
	 * Saves the signed purchase data as a pending record on the UI thread and then posts every
	 * pending record without dialogs.
	 */
	public static void purchaseStateSave(final int startID, final String signedData, final String signature) {
		curActivity.runOnUiThread(new Runnable() {
			public void run() {
				Calendar c = Calendar.getInstance();
				int day = c.get(Calendar.DATE);
				int month = c.get(Calendar.MONTH);
				int year = c.get(Calendar.YEAR);
				int hours = c.get(Calendar.HOUR);
				int minutes = c.get(Calendar.MINUTE);
				int seconds = c.get(Calendar.SECOND);
		    // Joins day, month, year, hour, minute and second with startID without separators;
		    // Calendar.MONTH counts from 0 and HOUR uses a 12-hour clock.
		    String strStartID = String.valueOf(day) + String.valueOf(month)
																+ String.valueOf(year) + String.valueOf(hours)
																+ String.valueOf(minutes) + String.valueOf(seconds) + String.valueOf(startID);
				String userID = userlc;
				// The record stays in the database until a server reply deletes it, either through
				// the status callback or through checkPurchaseState.
				PurchaseDatabase db = new PurchaseDatabase(curActivity);
				db.insertForCheck(strStartID, signedData, signature, userID);
				db.close();
			}
		});
		
		//已經產生後端流水號
		showPurchaseDialogFlag = 0;    //對話窗取消顯示
		// Both steps go through runOnUiThread: from another thread they are queued in order, and
		// on the UI thread they run at once, so in both cases the insert happens before the query.
		postPurchaseStateToServer(0);
	}
	
	public static void postPurchaseStateToServer(final int isShowDialog) {
		// Stores the dialog choice for the callbacks that follow, then posts each pending record
		// on the UI thread.
		showPurchaseDialogFlag = isShowDialog;
		curActivity.runOnUiThread(new Runnable() {
			public void run() {
				PurchaseDatabase db = new PurchaseDatabase(curActivity);
				Cursor cursorForCheck = db.queryAllForcheckItems();
		    try
		    {
		    	// Columns 0 to 3 hold the start ID, signed data, signature and user ID, in the
		    	// order insertForCheck stored them.
		    	while(cursorForCheck.moveToNext()) {
		    		String strStartID = cursorForCheck.getString(0);
		    		String strData = cursorForCheck.getString(1);
		    		String strSignature = cursorForCheck.getString(2);
		    		String strUserID = cursorForCheck.getString(3);
		    		
		    		 try {
		    			 // Posting does not remove the record; only a later success reply deletes
		    			 // it.
		    			 UrlConnect.postDataWithWebView(payWebViewr, iAP_PostUrl, strData, strSignature, strStartID, strUserID); 
		    		   
	    			 }catch (ClientProtocolException e) {
							e.printStackTrace();
					 }catch (IOException e) {
							e.printStackTrace();
					}
		        }
		    } finally 
		    {
		       if (cursorForCheck != null) { cursorForCheck.close(); }
		       db.close();
		    } 			
			}
		});
	}
	
	public static void postDataWithWebView(WebView webview, String strUrl, String strData, String strSignature, String strStartID, String strUserID) throws IOException,
	ClientProtocolException 
	{
		// Builds a form body with the four fields and posts it as a page load in the given web
		// view.
		webview.postUrl(strUrl,
				EncodingUtils.getBytes("f_strSignedData=" + strData + "&f_strSignature=" + strSignature+ "&f_strStartID=" + strStartID+ "&f_strUserID="+ strUserID, "BASE64")
			);
	}
	
	//向後端詢問這個有沒有這個流水號
	public static void checkPurchaseState(final int isShowDialog) {
		// For each pending record, asks the server whether it holds that start ID; the request
		// runs inside the UI runnable and blocks it for each record.
		showPurchaseDialogFlag = isShowDialog;
		curActivity.runOnUiThread(new Runnable() {
			public void run() {
				PurchaseDatabase db = new PurchaseDatabase(curActivity);
				Cursor cursorForCheck = db.queryAllForcheckItems();
		    try
		    {
		    	while(cursorForCheck.moveToNext()) {
		    		String strStartID = cursorForCheck.getString(0);
		    		String strData = cursorForCheck.getString(1);
		    		String strSignature = cursorForCheck.getString(2);
		    		String strUserID = cursorForCheck.getString(3);
		    		String strUrl = iAP_CheckPostUrl;
		    		// The reply is read as comma-separated fields; an empty reply skips the
		    		// record.
		    		String feedbackStr = UrlConnect.HttpsHandler.igsPostAndGetFromServer(strUrl, strData, strSignature, strStartID, strUserID);
		    		if(feedbackStr.length()==0) continue;
		    		String[] feedbacks = feedbackStr.split(",");
		    		if(feedbacks.length<=0) continue;
		    		// When the first field contains "1", the record named by the second field is
		    		// deleted; for example, "1,ABC" deletes record "ABC".
		    		if(feedbacks[0].contains("1")) {
		    			db.deleteForCheck(feedbacks[1], true);
		    		}
		        }
		    } finally 
		    {
		       if (cursorForCheck != null) { cursorForCheck.close(); }
		       db.close();
		    } 			
			}
		});
	}
	
	/*
	 * igsCallBackPurchaseStateChanged : Callback for the purchase state reported by the server
	 * @param pState : 1:succeeded, 2:failed.
	 * @param strStartID : ID.
	 */
	public static void igsCallBackPurchaseStateChanged(final int pState, final String strStartID) {
		// pState 1 deletes the record, 2 keeps it, and values of 0 or below do nothing; a dialog
		// is shown only when showPurchaseDialogFlag is 1.
		curActivity.runOnUiThread(new Runnable(){
			public void run(){
				if (pState > 0){
					PurchaseDatabase db = new PurchaseDatabase(curActivity);
					try{
						if (pState == 1) { db.deleteForCheck(strStartID, true); }
						
						//Show dialog messages.
						if (showPurchaseDialogFlag == 1){
							if (pState == 1) { curActivity.showDialog(DIALOG_BUY_SUCCESS); }  //Purchase succeeded
							else if (pState == 2) curActivity.showDialog(DIALOG_BUY_FAILED);  //Purchase failed
							// Only one dialog is shown per request; later callbacks stay silent
							// until the flag is set again.
							showPurchaseDialogFlag = 0; //Hide dialog
						}
					}finally{
						db.close();	
					}					
				}
				
			}
		});
	}

	// 取得包名
	public static String getPackageName() {
		// Returns the application's package name through the current activity.
		return curActivity.getApplication().getPackageName();
	}
	// 取得设备标识
	public static String getDeviceID() {
		// The leading "" makes every + a string join, so each term adds one digit: the last digit
		// of one Build field's length, 13 digits in all.
		String str = ""+Build.BOARD.length()%10+ Build.BRAND.length()%10 +
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
				Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
				Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
				Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
				Build.TAGS.length()%10 + Build.TYPE.length()%10 +
				Build.USER.length()%10 ;
		// The "35" prefix gives a 15-character result; for example, a BOARD value of 7 characters
		// adds "7".
		return  ("35"+str);
	}
	// 取得mac地址
	public static  String getMacAddr() { 
        // Starts empty and stays empty when Wi-Fi is unavailable, when the connection info or the
        // address is null, or when any exception occurs.
        String WLANMAC = ""; 
        try 
        { 
                WifiManager wifi_service = (WifiManager) curActivity.getSystemService(Context.WIFI_SERVICE); 
                if (wifi_service != null) { 
                	WifiInfo wifiInfo = wifi_service.getConnectionInfo(); 
                    if (wifiInfo != null) WLANMAC = wifiInfo.getMacAddress(); 
                } 
                if (WLANMAC == null) WLANMAC = ""; 
        }catch (Exception ex) {} 
        return WLANMAC; 
	}
	// 取得Memory
	public static String readMemUsage() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) curActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Converts available memory from bytes to whole mebibytes; for example, 1610612736 bytes
		// gives 1536.
		long availableMegs = mi.availMem / 1048576L;
		Log.e("Memory Log", "###memory usage=" + availableMegs + "###");
		return String.valueOf(availableMegs);
	}
	public static boolean igsLowMemCanUse()
	  {
	   boolean returnValue = false;
	   
	   ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)curActivity.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L;
		// Returns true only when the system reports low memory, and in that case also asks the
		// runtime to run garbage collection.
		if (mi.lowMemory){
			Log.e("Memory Log", "### lowMemory ###### memory usage=" + availableMegs + "###");
			System.gc();
			returnValue = true;
		}	   
		
	   return returnValue;
	  }
	
	  public static boolean register(Context context, String regId)
	  {
		// Up to 5 POST attempts, with a sleep before each retry only, so there are at most 4
		// sleeps.
		int MAX_ATTEMPTS = 5;
		int BACKOFF_MILLI_SECONDS = 2000;
	    Random random = new Random();
	    
	    Log.i(TAG, "registering device");
	    String serverUrl = AndroidService + "/AddRegistration";
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("androidVersion", Build.VERSION.SDK);
	    params.put("phoneType", Build.MODEL);
	    params.put("RegistrationId", regId);
	    params.put("bundleID", "com.fensaria.mjstar31");
	    // The first wait is 2000 ms plus 0 to 999 ms; with a start of 2500 the waits are 2500,
	    // 5000, 10000 and 20000 ms.
	    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
	    // Once GCM returns a registration id, we need to register on our server
	    // As the server might be down, we will retry it a couple
	    // times.
	    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
	        Log.d(TAG, "Attempt #" + i + " to register");
	        try {
	            // Success marks the device as registered on the server in GCMRegistrar's stored
	            // state and stops retrying.
	            post(serverUrl, params);
	            GCMRegistrar.setRegisteredOnServer(context, true);
	            return true;
	        } catch (IOException e) {
	            // Retrying on any error.
	            Log.e(TAG, "Failed to register on attempt " + i, e);
	            if (i != MAX_ATTEMPTS){
	            	try{
	            		Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
	            		// If the sleep is interrupted, the interrupt flag is restored and the
	            		// remaining attempts are dropped.
	            		Thread.sleep(backoff);
	            	} catch (InterruptedException e1) {
	                Log.d(TAG, "Thread interrupted: abort remaining retries!");
	                Thread.currentThread().interrupt();
	                return false;
	            } //End of catch (InterruptedException e1)
	            backoff *= 2;
	          }else{
	        	  break;
	          }//End of if (i != MAX_ATTEMPTS){
	        }//End of catch (IOException e) {
	    }//End of for (int i = 1; i <= MAX_ATTEMPTS; i++) {
	    return false;
	  }//End of public static boolean register(final Context context, final String regId)
	  
	  /**
	   * Sends the parameters as a form POST and throws IOException for any status other than 200,
	   * which register treats as a failed attempt; a malformed endpoint throws
	   * IllegalArgumentException instead, which register does not catch.
	   */
	  private static void post(String endpoint, Map<String, String> params)throws IOException {
		    URL url;
		    try {
		        url = new URL(endpoint);
		    } catch (MalformedURLException e) {
		        throw new IllegalArgumentException("invalid url: " + endpoint);
		    }
		    StringBuilder bodyBuilder = new StringBuilder();
		    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		    // constructs the POST body using the parameters
		    while (iterator.hasNext()) {
		        Map.Entry<String, String> param = iterator.next();
		        // Pairs are written as key=value joined by "&", in the map's iteration order, with
		        // the values appended as given.
		        bodyBuilder.append(param.getKey()).append('=')
		                .append(param.getValue());
		        if (iterator.hasNext()) {
		            bodyBuilder.append('&');
		        }
		    }
		    String body = bodyBuilder.toString();
		    Log.v(TAG, "Posting registration to " + url);
		    byte[] bytes = body.getBytes();
		    HttpURLConnection conn = null;
		    try {
		        conn = (HttpURLConnection) url.openConnection();
		        conn.setDoOutput(true);
		        conn.setUseCaches(false);
		        // A fixed length lets the body stream without buffering and must equal the exact
		        // byte count written.
		        conn.setFixedLengthStreamingMode(bytes.length);
		        conn.setRequestMethod("POST");
		        conn.setRequestProperty("Content-Type",
		                "application/x-www-form-urlencoded;charset=UTF-8");
		        // post the request
		        OutputStream out = conn.getOutputStream();
		        out.write(bytes);
		        out.close();
		        // handle the response
		        int status = conn.getResponseCode();
		        // Reading the response code completes the request; any non-200 status turns into
		        // an IOException.
		        if (status != HttpURLConnection.HTTP_OK) {
		          throw new IOException("Post failed with error code " + status);
		        }     
		    } finally {
		        // The connection is closed in finally, so it is released on both success and
		        // failure.
		        if (conn != null) {
		            conn.disconnect();
		        }
		    }
		}//End of private static void post(String endpoint, Map<String, String> params)throws IOException {
}
