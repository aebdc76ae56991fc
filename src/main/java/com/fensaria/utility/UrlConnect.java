/*
 * Static Android helpers for a native game that report device details, memory and network state,
 * open store pages and URLs, show dialogs and toasts, and drive in-app purchases through a shared
 * BillingManager. Declared native methods carry alerts, error codes and purchase events back to
 * native code. Most helpers read the static curActivity, so setCurrentActivity must run before
 * them. Activity launches run on new threads, while dialogs and toasts are posted to the UI thread
 * with runOnUiThread.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class UrlConnect{
	private final static String TAG = "UrlConnect";

	// Dialog ids passed to Activity.showDialog
	
	private final static int DIALOG_CANNOT_CONNECT_ID = 1;
    private final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private final static int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
    private final static int DIALOG_BUY_SUCCESS = 4;
    private final static int DIALOG_BUY_FAILED = 5;
	
    /**
     * Set to 1 to ask for a result dialog on the next purchase state change;
     * igsCallBackPurchaseStateChanged shows at most one dialog and then resets it to 0.
     */
    public static int showPurchaseDialogFlag = 0; 

    /**
     * Forwards the back-button press to native code through the CPlusConnect singleton.
     */
    public static void ClickBackBtn() {
    	CPlusConnect.GetInstance().CallClickBackBtn();
    }
    
    //----------------------------------------
    
    public static Activity curActivity;
    /**
     * Last locale passed to setUserLC, which also forwards it to the billing manager.
     */
    public static String userlc = "";
    public static ConnectHttps HttpsHandler = new ConnectHttps();
    private static String mPayloadContents = null;
    /**
     * setUserLC and SetPayloadToJAVA call this without a null check, whereas CheckPurchase and
     * sendRequestPurchase return early while it is null.
     */
    public static BillingManager mBillingMgr = null;
    
    /**
     * Native methods are resolved in the loaded native library, and calling one that is not bound
     * throws UnsatisfiedLinkError.
     */
    public static native void ClickBackButton();
    
    public static native void CallExitGame();
    
    public static native void ForceLogout();

	public static native void ShowAlert(String strTitle, final String strMessage);
	public static native void SendWebErrorCode(String strMessage);
	
	public static native String GetEnvironmentStr();
	public static native String GetAccountStr();
	public static native String GetIpStr();
	public static native void SetIsAutoLoginFromLobby(final String strHideRegister, final String strForgetPassword);
	public static native void SetLoginAccount(final String strAccount);

	public static native void ShowMessage(final String msg);
	public static native void OnGooglePlayPurchaseCancelled();
	public static native void SendOfflineModeReceipt(final String strReceipt);
    
    /**
     * SetGameStage stores whatever int it receives without checking it against STAGE_MAX.
     */
    public static int m_GameStage = 0;
    
	public static final int STAGE_LOADING = 0;
	public static final int STAGE_LOGIN = 1;
	public static final int STAGE_LOBBY = 2;
	public static final int STAGE_STORE = 3;
	public static final int STAGE_PLAY = 4;
	public static final int STAGE_TEST = 5;
	public static final int STAGE_MAX = 6;	
	
    public static void SetGameStage(int stage){
    	m_GameStage = stage;
    }
    
    /**
     * Reads ActivityManager memory info and returns the system low-memory flag, asking for a
     * garbage collection first when it is set. availMem is in bytes, so dividing by 1048576 gives
     * whole MiB, e.g. 3221225472 bytes logs as 3072.
     */
    public static boolean igsLowMemCanUse() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        
        if(mi.lowMemory){
        	Log.e("Memory Log", "### lowMemory ###### memory usage="+availableMegs+"###");
        	System.gc();
        }
        
        return mi.lowMemory;
    }    

    public static int ReadAvailMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Dividing the long before the cast keeps large byte counts from overflowing int, e.g.
        // 6442450944 bytes becomes 6144.
        int availableMegs = (int) (mi.availMem / 1048576L);
        Log.e("Memory Log", "###memory usage="+availableMegs+"###");
        return availableMegs;
    }

    public static int ReadTotalMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // totalMem is total device RAM in bytes, reduced to MiB the same way.
        int totalMegs = (int) (mi.totalMem / 1048576L);
        Log.e("Memory Log", "###memory usage="+totalMegs+"###");
        return totalMegs;
    }
    
    
    /**
     * A missing vibrator service yields false instead of a null dereference.
     */
    public static  boolean HasVibrate(){
        Vibrator v = (Vibrator)curActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);  
        if ( v != null )
        	return v.hasVibrator();
        else
        	return false;
    }
    
    public static String GetSystemVersion() {
    	return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String GetModel() {
    	return Build.MODEL;
    }
    
    public static void VibrateMobile() {
    	Vibrator v = (Vibrator)curActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);  
    	v.vibrate(300);
        
    }
    
    /**
     * connectUrl relies on this check before launching a URL.
     */
    public static boolean isNetworkConnected() {

    	    ConnectivityManager cm = (ConnectivityManager) curActivity
    	        .getSystemService(Context.CONNECTIVITY_SERVICE);

    	    NetworkInfo ni = cm.getActiveNetworkInfo();

    	    if (ni == null) {
    	     // There are no active networks.
    	        return false;
    	    } else
    	        return ni.isConnected();

    	}
    
    /**
     * Toasts must be shown on the UI thread, so the message is posted through runOnUiThread and
     * this can be called from any thread.
     */
    public static void setToast(final String msg){
    	curActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(curActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    /**
     * Calling getADID here starts the background advertising-ID lookup early, so later calls can
     * return the cached value.
     */
    public static void InitUrlConnect(){
    	LogMgr.LogDebug( "InitUrlConnect Adid: "+getADID());
    }    

    /**
     * mBillingMgr must already be assigned, or the forward throws NullPointerException.
     */
    public static void setUserLC(String lc){
    	LogMgr.LogDebug( "DEBUG setUserLC: " + lc);
    	UrlConnect.userlc = lc;
    	mBillingMgr.SetUserLc(lc);
    }

    public static void setCurrentActivity(Activity a){
    	curActivity = a;
    	
    }

    /**
     * Hands the payload string to the billing manager, which must already be assigned.
     */
    public static void SetPayloadToJAVA(String payloadStr) {
    	LogMgr.LogDebug( "DEBUG SetPayloadToJAVA: " + payloadStr);
    	mBillingMgr.SetPayloadToJAVA(payloadStr);
    }	
    
    
    
    public static void CheckPurchase() {
    	if (mBillingMgr == null) return;
    	mBillingMgr.CheckPurchase();
    }
    
    //----------------------------------------
    
    public static boolean sendRequestPurchase(String item) {

    	// Every request is first reported through SendWebErrorCode. The method returns false when
    	// there is no billing manager, when purchase returns false (after the cannot-connect
    	// dialog is queued) or when it throws. True means the billing manager accepted the
    	// request.
    	LogMgr.LogDebug(TAG, "######## webview callback Purchase ######### item :" + item);

        SendWebErrorCodeByJava("UrlConnect.java sendRequestPurchase " + item);

    	if (mBillingMgr==null) return false;

        try {
            if ( !mBillingMgr.purchase(item) ) {
            	LogMgr.LogDebug(TAG, "######## requestPurchase fail NOT_SUPPORTED ######### ");
            	
            	// showDialog touches the UI, so it is posted to the UI thread instead of running
            	// on the caller's thread.
            	curActivity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				curActivity.showDialog(DIALOG_CANNOT_CONNECT_ID);
        			}
        		});

            	return false;
            } else {
            	LogMgr.LogDebug(TAG, "######## requestPurchase ok ######### ");
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
        
        return true;       
    }
    
    /**
     * Runs on the UI thread. States of 0 or below are ignored, state 1 is reported and its item
     * consumed, and state 2 only affects the optional dialog. For example, pState 1 with
     * showPurchaseDialogFlag 1 consumes strStartID, shows DIALOG_BUY_SUCCESS and clears the flag.
     */
    public static void igsCallBackPurchaseStateChanged(final int pState ,final String strStartID) {
    	curActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( pState > 0) {
		    		LogMgr.LogDebug("$$$$$$$$$$ igsCallBackPurchaseStateChanged $$$$$$$$$ State:"+pState);

					if ( pState == 1 ) {
						SendWebErrorCodeByJava("UrlConnect.java igsCallBackPurchaseStateChanged "+strStartID );
		    			mBillingMgr.ConsumeItem(strStartID);
		    		}

		    		if(showPurchaseDialogFlag == 1){

		    			if(pState == 1){
		    				curActivity.showDialog(DIALOG_BUY_SUCCESS);
		    			}else if(pState == 2){
		    				curActivity.showDialog(DIALOG_BUY_FAILED);
		        		}

		    			// Clearing the flag limits each request to one dialog, and a positive
		    			// state other than 1 or 2 still clears it without showing a dialog.
		    			showPurchaseDialogFlag = 0;
		    		}
		    	}
			}
		});
	
	}
    
    public static void SendOfflineModeReceiptByJava(String receipt)
    {
    	SendOfflineModeReceipt(receipt);
    }
    
    /**
     * Launches an ACTION_VIEW intent for url from a new thread; if no app can handle it the
     * exception is only printed.
     */
    public static void openStore( final String url ) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					curActivity.startActivity(storeIntent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		}).start();
    }
    
	public static void openGooglePlay( final String APP_PACKAGE, final String user_name, final String customCheck) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					if(CheckAppIsInstalled(APP_PACKAGE)){
						
						Intent intent = curActivity.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE);
						intent.putExtra("userName", user_name);
						intent.putExtra("checkKey", customCheck);
						curActivity.startActivity(intent);
									
					}else{
						
						Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PACKAGE));
						curActivity.startActivity(storeIntent);
					}				
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (android.content.ActivityNotFoundException anfe) {
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+APP_PACKAGE));
					curActivity.startActivity(storeIntent);
				}
			}
		}).start();
	}
	
	/**
	 * Opens url only when a network is connected and curActivity is set; failures are printed and
	 * swallowed, so callers get no result.
	 */
	public static void connectUrl( final String url ) {
		new Thread() {
			public void run() {
				try {	
					if(isNetworkConnected() && curActivity != null ) {
						Uri uri = Uri.parse(url);
						Intent it  = new Intent(Intent.ACTION_VIEW,uri);
						curActivity.startActivity(it);
					}
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}



	/**
	 * Posts params as a form body and throws IOException for any status other than 200. Entries
	 * are joined as key=value with '&' in map iteration order, e.g. {a=1, b=2} can give a=1&b=2. A
	 * malformed url becomes IllegalArgumentException.
	 */
	private static void post(String url,Map<String, String> params)  throws IOException {
	     URL posturl;
	     
	     try {
			posturl = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + url);
		}
	     StringBuilder bodyBuilder = new StringBuilder();
	     Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
	     // constructs the POST body using the parameters
	     while (iterator.hasNext()) {
	         Map.Entry<String, String> param = iterator.next();
	         bodyBuilder.append(param.getKey()).append('=')
	         .append(param.getValue());
	         if (iterator.hasNext()) {
	             bodyBuilder.append('&');
	         }
	     }
	     String body = bodyBuilder.toString();
	     LogMgr.LogDebug("Posting '" + body + "" + posturl);
	     byte[] bytes = body.getBytes();
	     
	     HttpURLConnection con = null;
	     try {
	          con = (HttpURLConnection) posturl.openConnection();
	          con.setDoOutput(true);
	          con.setUseCaches(false);
	          // The fixed length is the body's byte count, not its character count, matching the
	          // bytes written below.
	          con.setFixedLengthStreamingMode(bytes.length);
	          con.setRequestMethod("POST");
	          con.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
	          // post the request
	          OutputStream out = con.getOutputStream();
	          out.write(bytes);
	          out.close();
	          // handle the response
	          int status = con.getResponseCode();
	          if (status != HttpURLConnection.HTTP_OK) {
	                throw new IOException("Post failed with error code " + status);
	          }
	     } finally {
	          // Runs whether the post succeeded or threw, so the connection is released either
	          // way.
	          if (con != null) {
	               con.disconnect();
	          }
	     }
	}
	
	/**
	 * Reads the MAC address from the current Wi-Fi connection info, mapping a null address to an
	 * empty string.
	 */
	public static String getMacAddress(){
		WifiManager wifiMan = (WifiManager) curActivity.getSystemService(
	            Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
	    LogMgr.LogDebug("MacAddress:"+wifiInfo.getMacAddress());
	    if(wifiInfo.getMacAddress()==null)
	    	return "";
		return wifiInfo.getMacAddress();
	}

	/**
	 * Only NameNotFoundException from getPackageInfo counts as not installed.
	 */
	public static boolean CheckAppIsInstalled(String app){
		LogMgr.LogDebug("CheckAppIsInstalled:"+app);
	    PackageManager p = curActivity.getPackageManager();
	    boolean found = true;
	    try{
	        p.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
	    }catch(PackageManager.NameNotFoundException e){
	        found = false;
	    }
	    return found;
	}
	
	/**
	 * Shows an exit confirmation on the UI thread: the negative button dismisses and calls the
	 * native CallExitGame, and the positive button only dismisses.
	 */
	public static void exitGameChick(){

	    curActivity.runOnUiThread(new Runnable() { 
								@Override 
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
									builder.setMessage("");
									
									builder.setNegativeButton("", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											CallExitGame();
										}
									});
									
									builder.setPositiveButton("",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
							});

	}
	
	/**
	 * Counts the bytes var takes in the named encoding, e.g. "abc" in UTF-8 gives 3.
	 */
	public static int getByteLength(String var, String encode) {
		byte[] txtBytes = null;
		try {
			txtBytes = var.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return txtBytes.length;
	}
	
	/**
	 * Prints the byte lengths of st in two encodings and returns a string rebuilt from the first
	 * byte array.
	 */
	static String getWhichString( String st ) throws UnsupportedEncodingException {
	   byte y[] = st.getBytes("");
       for ( int f = 0; f < y.length; f++ ) {
       }
       System.out.println("y.length: "+y.length);
       byte z[] = st.getBytes("utf-8");
       for ( int f = 0; f < z.length; f++){
       }
       System.out.println("z.length: "+z.length);
       return new String(y);
	}
    /**
     * Decodes src as Big5 text into a Java String.
     */
    public static String getUTF8FromBig5(byte[] src) throws UnsupportedEncodingException
    {
    	return new String(src , "Big5");
    }
	
	/**
	 * sendRequestPurchase and igsCallBackPurchaseStateChanged use this to report purchase steps to
	 * native code.
	 */
	public static void SendWebErrorCodeByJava(String msg) {
		SendWebErrorCode(msg);
	}
	
	public static void OnGooglePlayPurchaseCancelledByJava()
	{
		OnGooglePlayPurchaseCancelled();
	}

	private static long deviceID = 0;
	
	public static long getDeviceID(){
		
		return deviceID;
	}
	
	public static String getIp(){
		return GetIpStr();
	}
	
	public static int GetAndroidSDKVersionWithJava()
	{
        return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Looks up versionName of this app's own package and returns an empty string when the package
	 * cannot be found.
	 */
	public static String getVersion(){
		PackageInfo packageInfo = null;
		try {
			packageInfo = curActivity.getPackageManager().getPackageInfo(UrlConnect.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		LogMgr.LogDebug("!!!!getVersion:"+packageInfo.versionName);
		return packageInfo.versionName;
	}
	
	public static String getPackageName(){
		return curActivity.getApplication().getPackageName();
	}
	/**
	 * Unlike getMacAddress, guards a null WifiManager or connection info and swallows exceptions
	 * such as a missing permission, returning an empty string in each of those cases.
	 */
	public static String getMacAddr(){
    	String macAddr = "";
    	try{
    	    WifiManager wifiMgr = (WifiManager) curActivity.getSystemService(Context.WIFI_SERVICE);
    	    WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());

    		
    	    if(null != wifiInfo){
    	    	macAddr = wifiInfo.getMacAddress();
    	    }
    	}
    	catch(Exception e){
    	   //Permission fail
    	}    	
		if(macAddr==null)
			return "";
    	return macAddr;
	}
	/**
	 * On Android 6.0 (API 23) and later, returns at once without querying. Otherwise it switches
	 * Wi-Fi on if it is off and polls up to 100 times, with 100 ms sleeps between tries (at most
	 * 99 sleeps, about 9.9 s), until getMacAddress is non-null. It then switches Wi-Fi back off if
	 * it had turned it on. This blocks the calling thread.
	 */
	public static String getAndOpenMacAddress() {
		WifiManager wifiManager = (WifiManager)curActivity.getSystemService(Context.WIFI_SERVICE);
    	if ( GetAndroidSDKVersionWithJava() >= Build.VERSION_CODES.M ){
    		return "";
    	}
    	
		String macSerial = null;
		try {
			if (wifiManager != null) {
				// Records whether this method enabled Wi-Fi, so only a state it changed is
				// restored.
				int toggledWifiState = 0;
				int wifiState = 0;
				if (wifiManager != null) {
					wifiState = wifiManager.getWifiState();
					if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
						toggledWifiState = 0;
					} else {
						wifiManager.setWifiEnabled(true);
						toggledWifiState = 1;
					}
				}
				macSerial = "";
				for (int i = 0; i < 100; i++) {
					// No sleep before the first try, so an address that is already available costs
					// no delay.
					if (i != 0) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (wifiManager != null) {
						
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if(wifiInfo == null){
							macSerial = "";
						}
						else{
							macSerial = wifiInfo.getMacAddress();
						}
						
					}
					if (macSerial != null) {
						LogMgr.LogDebug("getMacAddress timecount i=" + i);
						break;
					}
				}
				if (toggledWifiState == 1) {
					if (wifiManager != null) {
						wifiManager.setWifiEnabled(false);
					}
				}
			}
		}
		catch(SecurityException ex)
		{
			// Missing Wi-Fi permissions surface as SecurityException and give an empty result.
			return "";
		}
		if(macSerial==null)
			return "";
		return macSerial;
	}
	
	/**
	 * Filled asynchronously by the lookup task started in getADID.
	 */
	private static String advertisingId = "";
	
	/**
	 * Returns the cached advertising ID when known. Otherwise it starts a background lookup and
	 * returns the current value at once, so the ID only appears on later calls. With no
	 * curActivity, or below API 14, the cache is returned without a lookup.
	 */
	public static String getADID(){
	    

		if( curActivity == null)
		    return advertisingId;

		  if ( GetAndroidSDKVersionWithJava() < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
		  	return advertisingId;
		  }
        
		if(advertisingId == ""){
			advertisingId="";
		}
		
        if(!advertisingId.isEmpty()){
          return advertisingId;
        }
        

        
		// AdvertisingIdClient must not be called on the main thread, so the lookup runs on
		// AsyncTask's executor. It writes advertisingId only when Play services report SUCCESS,
		// and exceptions are printed, leaving the cache unchanged.
		AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
              int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(curActivity);
              if (result == ConnectionResult.SUCCESS) {
                try {
                  AdvertisingIdClient.Info adInfo =
                      AdvertisingIdClient.getAdvertisingIdInfo(curActivity);
                  advertisingId = adInfo != null ? adInfo.getId() : "";
                } catch (IllegalStateException e) {
                  e.printStackTrace();
                } catch (GooglePlayServicesRepairableException  remoteException) {
                    remoteException.printStackTrace();
                } catch ( IOException e) {
                  e.printStackTrace();
                } catch ( GooglePlayServicesNotAvailableException notAvailableException ) {
                  notAvailableException.printStackTrace();
                }
              }
              
              else{
                  LogMgr.LogDebug("GooglePlayServices not avaible: " + result);
              }
            }
        });
		
		return advertisingId;
	}

	/**
	 * Returns the current network operator's name from TelephonyManager.
	 */
	public static String getCarrierName(){
		TelephonyManager telephonyManager = (TelephonyManager) curActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	public static String getAccountName(){
		return GetAccountStr();
	}

	public static String getConnectedType(){
		ConnectivityManager cm = 
                (ConnectivityManager) curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	if (null != activeNetwork && activeNetwork.isConnected()) {
    	    if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
    	        return "wifi";
    	    
    	    return "";
    	}
    	else{
    		return "wifi";
    	}
	}
	
	
}
