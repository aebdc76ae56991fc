/*
 * Hosts the game's Android activity on top of the Cocos2d-x base and exposes static entry points
 * that native code calls for permissions, rewarded, interstitial and banner ads, in-app review,
 * clipboard, sharing, JSON file storage and device checks. The static helpers that touch the
 * activity reach it through _appActivity, which onCreate assigns, so they must not run before
 * onCreate. Deep-link data in the launch intent is parsed in onCreate into pending fields that the
 * game pulls later, once each, through the Get...ByUrl methods. Links arriving while the app runs
 * are parsed in onResume and pushed straight to native callbacks. Ad, permission and review
 * outcomes come back asynchronously through SDK callbacks and onRequestPermissionsResult, which
 * forward them to the native methods declared here.
 */
package com.fensaria.utility;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobileapptracker.MobileAppTracker;
import com.vivox.sdk.JniHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.PhotoPicker;
import org.json.JSONObject;

//父类是 Cocos2dxActivity
public class GameAppBase extends Cocos2dxActivity {
// extern instance variables
	public static final String NOTIFICATION_CHANNEL_ID = "com.fensaria.mjstar31v2";
	public static final String NOTIFICATION_CHANNEL_ID2 = "com.fensaria.mjstar31v0";
	/**
	 * Set in onCreate from the application's FLAG_DEBUGGABLE bit and passed to LogMgr.Init, so log
	 * output follows whether the build is debuggable; false until onCreate runs.
	 */
	public boolean IsDebuggable = false;
	/**
	 * Stays null unless InitializeMAT runs; onResume checks for null before measuring a session,
	 * so skipping MAT initialisation is tolerated there.
	 */
	public MobileAppTracker mobileAppTracker = null;
	/**
	 * Created by InitializeBillingManager during onCreate and also stored in
	 * UrlConnect.mBillingMgr, which the static billing helpers read; onDestroy calls its
	 * onDestroy.
	 */
	private BillingManager mBillingMgr = null;
	 // FriendTheme
    private int m_friendRoomId = 0;
    /**
     * Filled from the lc query parameter only when the link carries no all-digit room_id; room_id,
     * lc and excard are treated as alternatives and tried in that order.
     */
    private String m_userLC = "";
    /**
     * Pending excard value from a deep link; GetNewsSerailExcardByUrl hands it out once and resets
     * it to the empty string, which stands for nothing pending.
     */
    private String m_excard = "";

    // Shiny Card
    private int[] m_shinyCard = {0,0}; //cardid,recipient
    /**
     * The card id and recipient in m_shinyCard and this name are set together, only when all three
     * query parameters are non-empty; each getter clears just its own part, so the game has to
     * read all three to empty them.
     */
    private String m_shinyCardName = "";

    // Serial Number
    private String m_serialNum = "";

    // AIO mechanism argument strings from web page
    private String m_aioMechArgStr = "";

	/** Static loading native dynamic library **/
    static {
        // Load our dynamic link library
        System.loadLibrary("game");
    }
	           
// private instance variables  
	private ConnectionChangeReceiver m_connectReceiver;
	private final Object mLock = new Object();
	/**
	 * Static copy of the activity's ContentResolver, assigned in onCreate; it is null before the
	 * first onCreate.
	 */
	public static ContentResolver m_resolver;
	/**
	 * Holds the install-referrer connection started in onCreate; both listener callbacks are
	 * empty, so no referrer details are read in this class.
	 */
	InstallReferrerClient referrerClient;
	
	/**
	 * Permissions demanded at startup below Android 13; refusing them makes
	 * onRequestPermissionsResult end the app under REQUEST_PERMISSION_CODE.
	 */
	String[] permissions  = new String[]
    {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    /** android 13以上權限 **/
    String[] permissionsHigh = new String[]
    {
    };

    /**
     * Scratch list rebuilt in onCreate with the startup permissions still missing; when it ends up
     * empty no request is made. Because permissionsHigh is empty, nothing is requested at startup
     * on Android 13 and later.
     */
    List<String> mPermissionList = new ArrayList<>();

    /** Code for method strPermission request **/
    private static final int REQUEST_PERMISSION_CODE = 0;
    private static final int REQUEST_PERMISSION_CAMERA = 1; // 通知相機權限結果
    /**
     * Each code routes a result in onRequestPermissionsResult; only REQUEST_PERMISSION_CODE and
     * REQUEST_PERMISSION_CAMERA have cases there, so results under the audio, flash and
     * notification codes reach the default branch and callers learn the outcome only by checking
     * again.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 2;
    private static final int REQUEST_PERMISSION_FLASH = 3;
    private static final int REQUEST_PERMISSION_NOTIFICATIONS = 4;

    private static String logTag = "GameAppBase";
    /**
     * The live activity instance, set in onCreate; static methods called from native code
     * dereference it, so a call before onCreate would hit null.
     */
    private static GameAppBase _appActivity = null;
    
    
    
// private instance methods

    /**
     * 執行權限確認，無權限時向Android申請
     */
    public boolean checkOrRequestPermission(String strPermission, int code)
    {
        Log.d(logTag, "lacksPermission" + strPermission + " code " + Integer.toString(code) );
        // Returns true at once when the permission is already granted; otherwise it fires an
        // asynchronous request and returns false, and the user's answer arrives later in
        // onRequestPermissionsResult under the given code.
        if (androidx.core.content.ContextCompat.checkSelfPermission(_appActivity, strPermission) != PackageManager.PERMISSION_GRANTED)
        {
            Log.d(logTag, "mPermissionList:" + strPermission);
            // The request does not block, so false tells the caller the action has to wait for the
            // result callback or be retried.
            androidx.core.app.ActivityCompat.requestPermissions(_appActivity,new String[] {strPermission}, code);
            Log.d(logTag, "lacksPermission permissions fail ");
            return false;
        }

        return true;
    }

    /**
     * 權限結果處理方法
     * @param permissions 申請的權限
     * @param grantResults 結果
     * @return true-第一個權限已授權，false-未授權或沒有結果
     */
    private boolean checkPermissionResults(@NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // An empty grantResults array, as when the request dialog is interrupted, counts as not
        // granted. Only the first entry is checked, which fits the single-permission requests made
        // by checkOrRequestPermission.
        if (0 < grantResults.length)
        {
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            }
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Dispatches by the code given to requestPermissions. PhotoPicker.PHOTOPICKER_REQUEST
        // shares this switch, so its value necessarily differs from the codes handled here, or the
        // switch would not compile.
        switch (requestCode)
        {
            // The startup permissions are mandatory: a refusal finishes the activity and then
            // exits the whole process.
            case REQUEST_PERMISSION_CODE:
                if (!checkPermissionResults(permissions, grantResults))
                {
                    Log.d(logTag, "權限未申請");
                    finish();
                    System.exit(0);

                }
                break;
            case REQUEST_PERMISSION_CAMERA:
                // The avatar camera flow either continues into the camera or is cancelled, so
                // UserPictureChangerAvatar is always told the outcome of its request.
                if (checkPermissionResults(permissions, grantResults))
                {
                    UserPictureChangerAvatar.getInstance().OnClickCamera();
                }
                else
                {
                    UserPictureChangerAvatar.getInstance().cancelCamera();
                }
                break;
            // PhotoPicker 相機權限
            case PhotoPicker.PHOTOPICKER_REQUEST:
                // Rechecks the camera grant itself rather than reading grantResults; on refusal it
                // returns without telling PhotoPicker anything.
                if (androidx.core.content.ContextCompat.checkSelfPermission(_appActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                PhotoPicker.getInstance().openCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Any non-empty list of 64-bit ABIs counts as a 64-bit device; onCreate uses this to decide
     * whether to start the voice JNI helpers.
     */
    private boolean is64bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * Runs cat on /proc/cpuinfo, joins every line with no separator and lowercases the result, so
     * the lines "Processor : X" and "Hardware : Y" become "processor : xhardware : y". An
     * IOException leaves the result empty.
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException e) {

        }
        return result;
    }
	
	/**
	 * Initialises MobileAppTracker with the given advertiser key, marks a returning install when a
	 * data folder already exists, and passes the advertising ID from a background thread. The
	 * folder tested is data/IgsGames under external storage below Android 10, data/IgsGames under
	 * the private files directory from Android 10, and the cache directory when external storage
	 * is not mounted.
	 */
	protected void InitializeMAT(String matAdvertiserId)
	{
		MobileAppTracker.init(this.getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", matAdvertiserId);
		mobileAppTracker = MobileAppTracker.getInstance();

		// The activity is handed over so the tracker can read referral sources from it.
		mobileAppTracker.setReferralSources(this);

		File externDir = null;
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED ))  
        {   
        	externDir = Environment.getExternalStorageDirectory();
			
            // From Android 10 the shared external root is not used for the marker folder; the
            // private files directory is checked instead.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
            	externDir = new File(externDir, "data/IgsGames");
            }
        	else
        	{
        		externDir = new File(getFilesDir().getAbsolutePath() + File.separator , "data/IgsGames");
        	}   	
        }   
        else
        {
        	// With no mounted external storage, the cache directory is the folder whose existence
        	// decides the existing-user flag.
        	externDir = getCacheDir();
        }	      
        
        // An existing data folder marks an existing user
        if (externDir.exists()){
        	mobileAppTracker.setExistingUser(true);
        }
        
        // Fetch the advertising ID off the UI thread
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Init Play Services Client and fetch Android Advertising ID
				AdvertisingIdClient.Info adInfo = null;

				try {
					// getAdvertisingIdInfo blocks while it talks to Play services, hence the
					// separate thread; each of the caught failures just leaves the tracker without
					// an advertising ID.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
				} catch (IOException exception) {
				} catch (GooglePlayServicesNotAvailableException e) {
				} catch (GooglePlayServicesRepairableException e) {
				}

			}

		});
	    	
	    thread.start();
	}
	
    /**
     * areNotificationsEnabled reflects the app-wide notification switch; the value is inverted so
     * true means the user has turned notifications off.
     */
    public boolean IsNotificationDenied()
    {
    	NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	boolean isAllowed = manager.areNotificationsEnabled();
    	return !isAllowed;
    }

    public static boolean GetIsNotificationDenied()
    {
        // Static bridge for native callers; it relies on _appActivity having been set in onCreate.
        return _appActivity.IsNotificationDenied();
    }

    /**
     * Opens the system notification settings page for this app, giving the package in
     * EXTRA_APP_PACKAGE and the uid in a separate app_uid extra.
     */
    public static void GotoNotificationSetting()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, _appActivity.getPackageName());
        intent.putExtra("app_uid", _appActivity.getApplicationInfo().uid);
        _appActivity.startActivity(intent);
    }
    
    /**
     * Receives the payload string of a tapped push notification; onResume calls it whenever the
     * current intent carries a non-empty FCM_MESSAGE extra.
     */
    public static native void PushNotificationClick(String msg);    

	/**
	 * Called from onResume when a running app receives an excard link, after m_excard has been
	 * stored, so the game can log out before collecting the value.
	 */
	private native void JavaCallLuaGameAppAutoLogout();	
    
	/**
	 * The JavaCallOnResume callbacks push a link's data straight to native code when the link
	 * arrives while the app runs; on a cold start the same data instead waits in fields for the
	 * Get...ByUrl getters.
	 */
	private native void JavaCallOnResumeGoToFriendTheme(int theme);	
    
	private native void JavaCallOnResumeGoToShinyCard(int cardid, int recipient, String recipientName);	

	private native void JavaCallOnResumeSerialExchangeAuto(String num);

    /**
     * AIO mechanism argument info
     */
	private native void JavaCallOnResumeAIOMechArgInfo(String num);

	/**
	 * 開啟網頁
	 */
	private native void JavaCallLoadWeb(String url);
	/**
	 * 以全畫面開啟網頁
	 */
	private native void JavaCallFullWeb(String url);

    public static void CheckIsNotificationDenied()
    {
    }
    
    /**
     * 回報是否有廣告
     */
	private static native void JavaCallCHaveAdReturn(boolean hasAd);     // false 沒廣告  true 有廣告
	
    /**
     * RewardBasedVideo
     */
	private static native void JavaCallConRewardedVideoAdLoaded();
	/**
	 * Fired from the FullScreenContentCallback once a rewarded ad is actually on screen, which is
	 * later than the true sent through JavaCallCHaveAdReturn.
	 */
	private static native void JavaCallConRewardedVideoAdOpened();
	private static native void JavaCallConRewardedVideoStarted();
	/**
	 * Receives either a LoadAdError message from a failed load or the string form of an AdError
	 * when showing fails, so one callback covers both kinds of failure.
	 */
	private static native void JavaCallConRewardedVideoAdFailedToLoad(String errorStr);
	private static native void JavaCallConRewardedVideoAdClosed();
	/**
	 * Receives only the reward amount from the RewardItem; the reward type is read but not passed
	 * on.
	 */
	private static native void JavaCallConRewarded(int rewardNum);
	private static native void JavaCallConRewardedVideoAdLeftApplication();
	    
    /**
     * called from onCreate()
     */
	private native void NewPlayerOutFlowFromOnStart();
	
	
    /**
     * 以下全是權限問題
     */
    public static boolean checkCameraPermission()
    {
        // Camera permission for an avatar photo; false means a request dialog is up and the answer
        // will arrive under REQUEST_PERMISSION_CAMERA, which continues or cancels the camera flow.
        return _appActivity.checkOrRequestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
    }

    public static boolean checkVoicePermission()
    {
        // Microphone permission; when it is missing, the result lands in the default case, so the
        // caller has to check again later to learn whether it was granted.
        return _appActivity.checkOrRequestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_PERMISSION_AUDIO);
    }

    public static boolean checkFlashPermission()
    {
        // The flash needs the camera permission but asks under its own code, so a grant here does
        // not start the avatar camera flow.
        return _appActivity.checkOrRequestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_FLASH);
    }

    public static boolean RequestNotificationsPermission()
    {
		// POST_NOTIFICATIONS is a runtime permission from Android 13; this helper does not check
		// the Android version itself.
		return _appActivity.checkOrRequestPermission(Manifest.permission.POST_NOTIFICATIONS, REQUEST_PERMISSION_NOTIFICATIONS);
    }

    public static void OpenFlash()
    {
        // Delegates to Flash with the live activity as context; the flash permission is checked
        // separately through checkFlashPermission.
        Flash.OpenFlash(_appActivity);
    }

    public static void CloseFlash()
    {
        Flash.CloseFlash(_appActivity);
    }

    /**
     * 以下 admob
     * [BEGIN]
     */
    private static String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
	/**
	 * Unit IDs are mutable statics: onCreate replaces the rewarded and banner ones in the
	 * ExternalTest and InternalTest environments, SetAdID and SetGameAdID overwrite the rewarded
	 * ones afterwards, and LoadInterstitialAd replaces the interstitial one on each call in those
	 * environments.
	 */
	private static String AD_UNIT_ID_GAME = "YOUR_GAME_REWARDED_AD_UNIT_ID";
	private static String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";
	private static String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Each ad slot holds at most one loaded ad; null means nothing is ready, and the load methods
     * start a request only while their slot is null.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd rewardedAd;
    private RewardedAd mRewardedVideoAdGame;
    /**
     * Assigned in onCreate; no events are sent through it in this class.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static so HideBanner can find the banner that ShowBanner attached; null whenever no banner
     * is attached.
     */
    private static AdView m_AdView;

    public static void InitAdmobAds()
    {
        // Posts the load onto the UI thread, because the native caller may run on another thread.
        _appActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	LoadVideoAd();
            }
        });
    }

    public static void InitAdmobAdsGame()
    {
        _appActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Same posting pattern for the second rewarded slot.
            	LoadVideoAdGame();
            }
        });
    }
    
    /**
     * Starts loading a rewarded ad into rewardedAd unless one is already cached. While a request
     * is still in flight the field stays null, so a second call then starts a second request and
     * whichever callback runs last fills the slot.
     */
    public static void LoadVideoAd()
    {
        if (_appActivity.rewardedAd == null)
        {
        	AdRequest adRequest = new AdRequest.Builder().build();
        	RewardedAd.load(_appActivity, AD_UNIT_ID,
            	adRequest, new RewardedAdLoadCallback()
            	{
	               @Override
	               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
	               {
	                  // Clearing the slot lets the next LoadVideoAd call try again.
	                  _appActivity.rewardedAd = null;
	                  JavaCallConRewardedVideoAdFailedToLoad(loadAdError.getMessage());
	              }
	              @Override
	              public void onAdLoaded(@NonNull RewardedAd ad)
	              {
	            	  // The ad is kept until a show call uses it; native code learns of it through
	            	  // JavaCallConRewardedVideoAdLoaded, which both rewarded slots share.
	            	  _appActivity.rewardedAd = ad;
	                  JavaCallConRewardedVideoAdLoaded();
            }
        });
		}
    }
    
    /**
     * Same flow as LoadVideoAd for mRewardedVideoAdGame with AD_UNIT_ID_GAME; the native callbacks
     * are the same ones, so native code cannot tell the two slots apart by callback.
     */
    public static void LoadVideoAdGame()
    {
        if (_appActivity.mRewardedVideoAdGame == null)
        {
        	AdRequest adRequest = new AdRequest.Builder().build();
        	RewardedAd.load(_appActivity, AD_UNIT_ID_GAME,
            	adRequest, new RewardedAdLoadCallback()
            	{
	               @Override
	               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
	               {
	                  _appActivity.mRewardedVideoAdGame = null;
	                  JavaCallConRewardedVideoAdFailedToLoad(loadAdError.getMessage());
	              }
	              @Override
	              public void onAdLoaded(@NonNull RewardedAd ad)
	              {
	            	  _appActivity.mRewardedVideoAdGame = ad;
	                  JavaCallConRewardedVideoAdLoaded();
            }
        });
		}
    }

    /**
     * True exactly when a rewarded ad is cached in rewardedAd.
     */
    public static boolean AdmobAdsIsReady()
    {
        if (_appActivity.rewardedAd == null)
            return false;

        return (_appActivity.rewardedAd != null);
    }
    
    /**
     * True exactly when an ad is cached in the second rewarded slot.
     */
    public static boolean AdmobAdsIsReadyGame()
    {
        if (_appActivity.mRewardedVideoAdGame == null)
            return false;

        return (_appActivity.mRewardedVideoAdGame != null);
    }

    /**
     * True exactly when an interstitial is cached.
     */
    public static boolean AdmobInterstitialAdIsReady()
    {
        if (_appActivity.mInterstitialAd == null)
            return false;

        return (_appActivity.mInterstitialAd != null);
    }
    
    /**
     * Returns true as soon as the activity exists, before the UI thread has run the work, so it
     * does not report whether an ad appeared. With nothing cached the call only starts a load, so
     * an interstitial appears at the earliest on a later call.
     */
    public static boolean showInterstitial()
    {
        if (_appActivity == null)
        {
            return false;
        }

        // runs this code in the Android UI thread
        _appActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (_appActivity.mInterstitialAd != null) 
                {
                    // The callback is attached before show so that dismissal and show failure are
                    // both caught.
                    _appActivity.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() 
                    {
                        @Override
                        public void onAdDismissedFullScreenContent() 
                        {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            _appActivity.mInterstitialAd = null;

                            // Dismissal clears the slot first, which lets LoadInterstitialAd begin
                            // fetching the next interstitial; the failure path below clears the
                            // slot without reloading.
                            LoadInterstitialAd("");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) 
                        {
                     	    // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.

                            _appActivity.mInterstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() 
                        {
                            // Called when fullscreen content is shown.
                        }
                    });
                    
                    _appActivity.mInterstitialAd.show(_appActivity); 
                }
                else
                {
                	// No cached interstitial: start a load so a later call has something to show.
                	LoadInterstitialAd("");
                }

            }
        });

        LogMgr.LogDebug(logTag, "showInterstitial");

        return true;
    }
    
    /**
     * Shows the cached rewarded ad on the UI thread and reports through JavaCallCHaveAdReturn
     * whether one could be shown; the boolean returned here only says the work was posted. With no
     * ad cached it starts a load and reports false, so native code should wait for
     * JavaCallConRewardedVideoAdLoaded and try again.
     */
    public static boolean showGADRewardBasedVideoAd()
    {
    	 if (_appActivity == null)
         {
             return false;
         }
    	 
    	 //runs this code in the Android UI thread
         _appActivity.runOnUiThread(new Runnable()
         {
             @Override
             public void run()
             {

            	// We recommend including a listener to properly update the UI.
     			if (_appActivity.rewardedAd != null)
     			{
     				_appActivity.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
     				{
     					@Override
     					public void onAdDismissedFullScreenContent()
     					{
     						// Called when fullscreen content is dismissed.
     						// Make sure to set your reference to null so you don't
     						// show it a second time.
     						_appActivity.rewardedAd = null;
     						Log.d(logTag, "onAdDismissedFullScreenContent");
     					   
     						// The slot was cleared just above, which matters because LoadVideoAd
     						// skips any request while rewardedAd is non-null.
     						LoadVideoAd();

     						// Closed is sent after the reload has started, so a fresh
     						// JavaCallConRewardedVideoAdLoaded may follow shortly after it.
     						JavaCallConRewardedVideoAdClosed();
     					}

     					@Override
     					public void onAdFailedToShowFullScreenContent(AdError adError)
     					{
	     						// Called when fullscreen content failed to show.
	     						// Make sure to set your reference to null so you don't
	     						// show it a second time.
     						Log.d(logTag, "onAdFailedToShowFullScreenContent");
     						// A show failure clears the slot without reloading; the next show call
     						// finds it empty and starts the load.
     						_appActivity.rewardedAd = null;
     						JavaCallConRewardedVideoAdFailedToLoad(adError.toString());
     					}

     					@Override
     					public void onAdShowedFullScreenContent()
     					{
     						Log.d(logTag, "onAdShowedFullScreenContent");
     						JavaCallConRewardedVideoAdOpened();
     					}
     				});
     				
		     			try
		     			{
			     			// show can throw at runtime; the catch below treats that like having
			     			// no ad: it clears the slot, reloads and reports false.
			     			_appActivity.rewardedAd.show(_appActivity, new OnUserEarnedRewardListener()
			     			{
			     				@Override
			     				public void onUserEarnedReward(@NonNull RewardItem rewardItem)
			     				{
			     					// Handle the reward.
			     					Log.d("TAG", "The user earned the reward.");
			     					int rewardAmount = rewardItem.getAmount();
			     					String rewardType = rewardItem.getType();
			     					// Only the amount reaches native code; for example a
			     					// RewardItem with amount 10 leads to JavaCallConRewarded(10).
			     					JavaCallConRewarded( rewardAmount );
			     				}
                     	
                    	   });
		     			}
		     			catch(RuntimeException e)
     					{
     	                    Log.d(logTag, "rewardedAd.show failed: " + e);
				            _appActivity.rewardedAd = null;
     	                    LoadVideoAd();
     	                    JavaCallCHaveAdReturn( false );
     	                    // Returning here skips the true report below, so each show attempt
     	                    // sends exactly one JavaCallCHaveAdReturn.
     	                    return;
     					}
     					
     					// True is sent as soon as show returns, before onAdShowedFullScreenContent
     					// fires.
     					JavaCallCHaveAdReturn( true );
     				}
     				else
     				{
     					LoadVideoAd();
     					// 目前沒廣告
		    			JavaCallCHaveAdReturn( false );
     				}
            }
        });
        LogMgr.LogDebug(logTag, "showGADRewardBasedVideoAd");
        return true;
    }
    
/**
 * Counterpart of showGADRewardBasedVideoAd for mRewardedVideoAdGame, reloading through
 * LoadVideoAdGame and using the same native callbacks; the posted-work boolean returned here
 * likewise says nothing about the ad.
 */
public static boolean showGADRewardBasedVideoAdGame()
    {
    	 if (_appActivity == null)
         {
             return false;
         }
    	 
    	 //runs this code in the Android UI thread
         _appActivity.runOnUiThread(new Runnable()
         {
             @Override
             public void run()
             {

            	// We recommend including a listener to properly update the UI.
     			if (_appActivity.mRewardedVideoAdGame != null)
     			{
     				_appActivity.mRewardedVideoAdGame.setFullScreenContentCallback(new FullScreenContentCallback()
     				{
     					@Override
     					public void onAdDismissedFullScreenContent()
     					{
     						// Called when fullscreen content is dismissed.
     						// Make sure to set your reference to null so you don't
     						// show it a second time.
     						_appActivity.mRewardedVideoAdGame = null;
     						Log.d(logTag, "onAdDismissedFullScreenContent");
     					   
     						// As in the other slot, the field is cleared before LoadVideoAdGame,
     						// which skips its request while the slot is non-null.
     						LoadVideoAdGame();

     						JavaCallConRewardedVideoAdClosed();
     					}

     					@Override
     					public void onAdFailedToShowFullScreenContent(AdError adError)
     					{
	     						// Called when fullscreen content failed to show.
	     						// Make sure to set your reference to null so you don't
	     						// show it a second time.
     						Log.d(logTag, "onAdFailedToShowFullScreenContent");
     						// Show failure clears the game slot without reloading; the next show
     						// call starts the load.
     						_appActivity.mRewardedVideoAdGame = null;
     						JavaCallConRewardedVideoAdFailedToLoad(adError.toString());
     					}

     					@Override
     					public void onAdShowedFullScreenContent()
     					{
     						Log.d(logTag, "onAdShowedFullScreenContent");
     						JavaCallConRewardedVideoAdOpened();
     					}
     				});
     				
     		    	_appActivity.mRewardedVideoAdGame.show(_appActivity, new OnUserEarnedRewardListener()
     				{
     						@Override
     						public void onUserEarnedReward(@NonNull RewardItem rewardItem)
     						{
     							// Handle the reward.
     							Log.d("TAG", "The user earned the reward.");
     							int rewardAmount = rewardItem.getAmount();
     							String rewardType = rewardItem.getType();
     							JavaCallConRewarded( rewardAmount );
     						}
                     	
                    });

     					
     					// Reported right after show is called, before the ad's own shown callback.
     					JavaCallCHaveAdReturn( true );
     				}
     				else
     				{
     					LoadVideoAdGame();
     					// 目前沒廣告
		    			JavaCallCHaveAdReturn( false );
     				}
            }
        });
        return true;
    }

    /**
     * The environment check runs on every call, before the slot test; in ExternalTest and
     * InternalTest it swaps AD_UNIT_ID_INTERSTITIAL for a fixed unit ID. The null check runs on
     * the caller's thread and the load on the UI thread, so two quick calls can both pass the
     * check and start two loads.
     */
    public static void LoadInterstitialAd(String placement)
    {
    	String environmentName = UrlConnect.GetEnvironmentStr();
    	if (environmentName.equals("ExternalTest") || environmentName.equals("InternalTest")) 
    	{ 
        	AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";     // run time 依照環境變數做更換
        }
    	
        if (_appActivity.mInterstitialAd == null)
        {
            _appActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	AdRequest adRequest = new AdRequest.Builder().build();
                	InterstitialAd.load(_appActivity, AD_UNIT_ID_INTERSTITIAL, adRequest,
                        new InterstitialAdLoadCallback() 
                        {
                      	  @Override
                      	  public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) 
                      	  {
                            // Handle the error
                            _appActivity.mInterstitialAd = null;
                          }

                          @Override
                          public void onAdLoaded(@NonNull InterstitialAd interstitialAd) 
                          {
                            // The loaded interstitial waits here until showInterstitial uses it.
                            _appActivity.mInterstitialAd = interstitialAd;
                          }
                    });
                }
            });
        }
    }

	/**
	 * Overrides the rewarded unit ID for later loads; an ad already cached keeps the unit it was
	 * loaded with. Because onCreate sets environment-based IDs first, a call made after onCreate
	 * wins.
	 */
	public static void SetAdID(String AdID) {
		Log.d(logTag, "SetAdID:" + AdID);
		AD_UNIT_ID = AdID;
	}
	
	/**
	 * Same override for the second rewarded slot's unit ID.
	 */
	public static void SetGameAdID(String AdID) {
		Log.d(logTag, "SetGameAdID:" + AdID);
		AD_UNIT_ID_GAME = AdID;
	}
                        
    /**
     * Creates and attaches a banner once; while one exists, later calls do nothing, even with a
     * new position or size, until HideBanner removes it. Position is applied as left and top
     * margins within the activity's content area.
     */
    public static void ShowBanner(int pos_x, int pos_y, int adWidth, int adHeight) 
    {
    	Log.i("TAG", "ShowBanner");

    	_appActivity.runOnUiThread(new Runnable() 
    	{
			
	    	@Override
	    	public void run()
	    	{
	    	    if (m_AdView == null) 
	    	    {
	    			m_AdView = new com.google.android.gms.ads.AdView(_appActivity);
	    			m_AdView.setAdUnitId(AD_UNIT_ID_BANNER); 
	    			
	    			AdRequest adRequest = new AdRequest.Builder().build();
	    			// AdSize takes width and height in density-independent pixels, so the caller's
	    			// values are read in that unit.
	    			com.google.android.gms.ads.AdSize adSize = new com.google.android.gms.ads.AdSize(adWidth, adHeight);
	    			m_AdView.setAdSize(adSize);
	    			m_AdView.loadAd(adRequest);
	    			
	    			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    			layoutParams.leftMargin = pos_x;
	    			layoutParams.topMargin = pos_y;

	    			// addContentView adds the banner to the activity's content area next to the
	    			// existing game view instead of replacing it.
	    			_appActivity.addContentView(m_AdView, layoutParams);
	    			// The listener is attached after loadAd and only logs; load failures are not
	    			// reported to native code.
	    			m_AdView.setAdListener(new AdListener() 
	    			{
						@Override
	    				public void onAdLoaded() 
						{
						  // Code to be executed when an ad finishes loading.
	    					Log.d(logTag, "GameAppBase onAdLoaded");
	    				}
						
						@Override
	    				public void onAdFailedToLoad(LoadAdError adError) 
						{
	    					// Code to be executed when an ad request fails.
	    					Log.d(logTag, "GameAppBase adError");
						}
						
						@Override
	    				public void onAdOpened() 
						{
							// Code to be executed when an ad opens an overlay that
	    					// covers the screen.
	    					Log.d(logTag, "GameAppBase onAdOpened");
						}
						
						@Override
	    				public void onAdClicked() 
						{
							// Code to be executed when the user clicks on an ad.
	    					Log.d(logTag, "GameAppBase onAdClicked");
						}
						
						@Override
	    				public void onAdClosed() 
						{
							// Code to be executed when the user is about to return
	    					// to the app after tapping on an ad.
	    					Log.d(logTag, "GameAppBase onAdClosed");
						}
						
						@Override
	    				public void onAdImpression() 
						{
							// Code to be executed when an impression is recorded
	    					// for an ad.
	    					Log.d(logTag, "GameAppBase onAdImpression");
						}
	    			});
	    		}
	    	}
    	});
    }
    
    /**
     * Detaches the banner from whichever ViewGroup holds it, destroys it and clears the static, so
     * the next ShowBanner builds a new one; with no banner attached it does nothing.
     */
    public static void HideBanner() 
    {
        Log.i("TAG", "HideBanner");
        
    	_appActivity.runOnUiThread(new Runnable()
    	{
	    	@Override
	    	public void run()
	    	{
	    	    if (m_AdView != null) 
	    	    {
	        		// 取得 m_adView 的 parent
	    	    	if (m_AdView.getParent() instanceof ViewGroup)
	        			((ViewGroup) m_AdView.getParent()).removeView(m_AdView);
	
	        		m_AdView.destroy();
	    	    	m_AdView = null;
	        	}
	    	}
    	});
    }
    
    /**
     * 加個 inApp rating
     */
    public static void InAppRating()
    {
    	
    	Log.i("TAG", "inappRating");
        Context context = Cocos2dxActivity.getContext();
        // Requests a ReviewInfo asynchronously; on success the flow is launched through
        // ShowInAppReview, otherwise a short toast says the review did not start.
        ReviewManager manager = ReviewManagerFactory.create(context);
    	Task<ReviewInfo> request = manager.requestReviewFlow();
    	request.addOnCompleteListener(task -> {
    		if (task.isSuccessful()) 
    		{
    			// We can get the ReviewInfo object
    			
    			ReviewInfo reviewInfo = task.getResult();
    			_appActivity.ShowInAppReview( reviewInfo,  manager);
    		} 
    		else 
    		{
    			Toast.makeText(context,"Review failed to start",Toast.LENGTH_SHORT).show();
    		}
    	});
    }

    /** ShowInAppReview */
	public void ShowInAppReview(ReviewInfo reviewInfo,  ReviewManager manager)
	{
		// The completion listener only logs, since the review API does not reveal whether the user
		// actually left a rating.
		com.google.android.gms.tasks.Task<Void> flow = manager.launchReviewFlow(_appActivity, reviewInfo);
		flow.addOnCompleteListener(task -> 
		{
			Log.i("TAG", "InappRating end");
		});
	}
    /**
     * [END]
     */
    
    public static boolean IsAppInstalled(Context context, String uri) 
    { 
    	try 
    	{ 
    		// The string is looked up as a package name; NameNotFoundException is the only failure
    		// treated as not installed.
    		context.getPackageManager().getApplicationInfo( uri, PackageManager.GET_META_DATA ); 
    		return true; 
    	} 
    	catch (PackageManager.NameNotFoundException e) 
    	{ 
    		return false; 
    	} 
    }

    /**
     * The picture helpers below forward to the UserPictureChangerAvatar singleton, which does the
     * work and reports back through its own paths.
     */
    public static void ShowPhotoSourceChooser(String filename)
    {
        UserPictureChangerAvatar.getInstance().ShowPhotoSourceChooser(filename);
    }

    /**
     * 從相簿選圖，回傳圖片檔案
     */
    public static void PickImageFromGallery()
    {
        UserPictureChangerAvatar.getInstance().PickImageFromGallery();
    }

    public static void TakePhotoNoCrop()
    {
        UserPictureChangerAvatar.getInstance().TakePhotoNoCrop();
    }

    public static void PickAndClipImage(int outputWidth, int outputHeight)
    {
        UserPictureChangerAvatar.getInstance().PickAndClipImage(outputWidth, outputHeight);
    }

    public static void SaveImageToAlbum(String filename, String albumName, boolean hasParameter)
    {
        UserPictureChangerAvatar.getInstance().SaveImageToAlbum(filename, albumName, hasParameter);
    }

    public static void FBShareImage(String filename, String message)
    {
        UserPictureChangerAvatar.getInstance().ShareImageToFB(filename, message);
    }

    /**
     * On Android 10 and later, saves JsonData through FilesAdpter, first copying over a same-named
     * file from the legacy device path when storage is still in legacy mode and FilesAdpter has no
     * copy yet. Below Android 10 nothing is written here; SaveAndroidId writes to the device path
     * itself in that case.
     */
    public static void SaveJsonFileFromJAVA(String FileName, String JsonData)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (Environment.isExternalStorageLegacy())
            {
                // Migration runs only while FilesAdpter lacks the file, so the old file is never
                // re-imported over data saved later.
                if (FilesAdpter.GetInstance().FindFile(FileName) == null)
                {
                    try 
                    {
                        String strPath = UniqueIdManager.GetDevicePathForUpdate();
                        File destination = new File(strPath + FileName);
                        FileInputStream fis = new FileInputStream(destination);
                        // available() is taken as the full file size for a single read, and the
                        // bytes are decoded as UTF-8.
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        fis.close();
                        String out = new String(buffer, Charset.forName("UTF-8"));
                        // The migrated content is saved and then, just below, replaced by JsonData
                        // under the same name.
                        FilesAdpter.GetInstance().SaveFile(FileName, out);
                    } 
                    catch (FileNotFoundException e) 
                    {
                        e.printStackTrace();
                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                    }
                }
           }
        }     
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            FilesAdpter.GetInstance().SaveFile(FileName, JsonData);
        }
    }

    public static String GetJsonFileFromJAVA(String FileName)
    {
        // Reads through FilesAdpter on every Android version.
        return FilesAdpter.GetInstance().ReadFile(FileName);
    }

    public static String GetLocaleCurrencyCodeFromJAVA()
    {
    	// Before InitializeBillingManager has run, the fallback currency code TWD is returned.
    	if (UrlConnect.mBillingMgr != null)
    	{
    		return UrlConnect.mBillingMgr.GetCurrencyCode();
    	}
    	
        return "TWD";
    }

    public static void OnConnected()
    {
        // Forwards the connection notice to billing; ignored while billing is not set up.
        if (UrlConnect.mBillingMgr != null)
        {
            UrlConnect.mBillingMgr.OnConnected();
        }
    }

    public static String GetDeviceVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String GetModel()
    {
        return android.os.Build.MODEL;
    } 

    // 判斷是否在模擬器上執行
    public static boolean GetIsFeatures()
    {
        // Treats the device as an emulator when any build property matches a known marker, such as
        // a generic fingerprint, goldfish or vbox86 hardware, or the text nox in board,
        // bootloader, hardware, product or serial. For example a PRODUCT of sdk_x86 matches one of
        // the equals checks and returns true.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.toLowerCase().contains("droid4x")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HARDWARE.equals("goldfish")
            || Build.HARDWARE.equals("vbox86")
            || Build.PRODUCT.equals("sdk")
            || Build.PRODUCT.equals("google_sdk")
            || Build.PRODUCT.equals("sdk_x86")
            || Build.PRODUCT.equals("vbox86p")
            || Build.BOARD.toLowerCase().contains("nox")
            || Build.BOOTLOADER.toLowerCase().contains("nox")
            || Build.HARDWARE.toLowerCase().contains("nox")
            || Build.PRODUCT.toLowerCase().contains("nox")
            || Build.SERIAL.toLowerCase().contains("nox");
        if (isEmulator)
        {
            return true;
        }

        // Second test: brand and device must both start with generic; either one alone does not
        // count.
        isEmulator |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (isEmulator)
        {
            return true;
        }

        return "google_sdk".equals(Build.PRODUCT);
    }

    // 判斷是否在 Google Play Games for PC 上執行
    public static boolean GetIsGooglePC()
    {
        Log.d(logTag, "GetIsGooglePC is true 01");
        if (_appActivity != null)
        {
            // Checks the named system feature; true only where the device declares it, and false
            // when there is no activity yet.
            boolean isGooglePC = _appActivity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
            Log.d(logTag, "GetIsGooglePC is true 02");
            return isGooglePC;
        }

        return false;
    }

    //透過 getSystemService 來取得 clipboard 的操作權限
    public static String GetStringFromClipboard()
    {
        try
        {
            // Any failure, such as a null primary clip on an empty clipboard or a clip item with
            // no text, is caught and yields the empty string below.
            ClipboardManager clipboard = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            return item.getText().toString();
        }
        catch (Exception e)
        {
            LogMgr.LogDebug("GameAppBase:GetStringFromClipboard:Exception");
            e.printStackTrace();
        }

        return "";
    }

    public static void CopyStringToClipboard(String text)
    {
        try
        {
            // Replaces the primary clip with plain text under a fixed label; failures are only
            // logged.
            ClipboardManager clipboard = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        }
        catch (Exception e)
        {
            LogMgr.LogDebug("GameAppBase:CopyStringToClipboard:Exception");
            e.printStackTrace();
            LogMgr.LogDebug("GameAppBase:CopyStringToClipboard:Exception2");
        }
    }


    /**
     * 安裝後第一次啟動時會有 FriendTheme 資訊, 在此時提供給 Lua 解析使用
     */
    public static int GetFriendThemeRoomIdByUrl()
    {
        LogMgr.LogDebug(logTag, "GetFriendThemeRoomIdByUrl");
        // Consume-once: the room id is returned and reset to 0, so a second call returns 0, which
        // also means no pending room. It is set in onCreate from an all-digit room_id and, for a
        // running app, in onResume.
        if ( _appActivity != null && _appActivity.m_friendRoomId != 0 )
        {
        	LogMgr.LogDebug(logTag, "_appActivity.m_friendRoomId:" + _appActivity.m_friendRoomId);
        	
            int roomId = _appActivity.m_friendRoomId;
            _appActivity.m_friendRoomId = 0;
            LogMgr.LogDebug(logTag, "roomId:" + roomId);
            LogMgr.LogDebug(logTag, "_appActivity.m_friendRoomId_2:" + _appActivity.m_friendRoomId);
            return roomId;
        }
        return 0;
    }

    public static String GetNewsSerailExcardByUrl()
    {
        LogMgr.LogDebug(logTag, "GetNewsSerailExcardByUrl");
        // Hands out the pending excard once and then clears it; the empty string means nothing is
        // pending.
        if ( _appActivity != null && _appActivity.m_excard != "" )
        {
        	LogMgr.LogDebug(logTag, "_appActivity.m_excard:" + _appActivity.m_excard);
        	
            String excard = _appActivity.m_excard;
            _appActivity.m_excard = "";
            LogMgr.LogDebug(logTag, "excard:" + excard);
            LogMgr.LogDebug(logTag, "_appActivity.m_excard_2:" + _appActivity.m_excard);
            return excard;
        }

        return "";
    }


    /**
     * 安裝後第一次啟動時會有 ShinyCard 資訊, 在此時提供給 Lua 解析使用
     */
    public static int GetShinyCardIdByUrl()
    {
        LogMgr.LogDebug(logTag, "GetShinyCardIdByUrl");
        // Each shiny-card getter clears only its own part, so reading the id leaves the recipient
        // and name pending; a failed number parse leaves the id at 0, so this returns 0.
        if ( _appActivity != null && _appActivity.m_shinyCard[0] != 0 )
        {
            int cardId = _appActivity.m_shinyCard[0];
            _appActivity.m_shinyCard[0] = 0;
            return cardId;
        }

        return 0;
    }

    public static int GetShinyCardRecipientByUrl()
    {
        LogMgr.LogDebug(logTag, "GetShinyCardRecipientByUrl");
        // Recipient part of the shiny card, consumed the same way as the id.
        if ( _appActivity != null && _appActivity.m_shinyCard[1] != 0 )
        {
            int recipent = _appActivity.m_shinyCard[1];
            _appActivity.m_shinyCard[1] = 0;
            return recipent;
        }

        return 0;
    }

    public static String GetShinyCardRecipientNameByUrl()
    {
        LogMgr.LogDebug(logTag, "GetShinyCardRecipientNameByUrl");
        // Name part of the shiny card, consumed the same way.
        if ( _appActivity != null && _appActivity.m_shinyCardName != "" )
        {
            String recipentName = _appActivity.m_shinyCardName;
            _appActivity.m_shinyCardName = "";
            return recipentName;
        }

        return "";
    }

    /**
     * 安裝後第一次啟動時會有 Serial Number 資訊, 在此時提供給 Lua 解析使用
     */
    public static String GetAutoSerialNumberByUrl()
    {
        LogMgr.LogDebug(logTag, "GetAutoSerialNumberByUrl");
        // Serial number from a type=serial link, handed out once and then cleared.
        if ( _appActivity != null && _appActivity.m_serialNum != "" )
        {
            String serialNum = _appActivity.m_serialNum;
            _appActivity.m_serialNum = "";
            return serialNum;
        }

        return "";
    }

    /**
     * AIO mechanism argument strings get by Url
     */
    public static String GetAIOMechArgStrByUrl()
    {
        LogMgr.LogDebug(logTag, "GetAIOMechArgStrByUrl");
        // Returns the assembled argument string, for example type=aiomech_gift&arg1=5, once, and
        // then clears it.
        if ( _appActivity != null && _appActivity.m_aioMechArgStr != "" )
        {
            String aioMechArgStr = _appActivity.m_aioMechArgStr;
            _appActivity.m_aioMechArgStr = "";
            return aioMechArgStr;
        }

        return "";
    }

    /**
     * shareLink: 分享Link給Facebook好友(嚴格說是分享Link到 userTimeLine)
     */
    public static void ShareLinkToFB(String contentURL, String contentDescription)
    {
        Log.d(logTag, "ShareLinkToFB");
        // The arguments are passed to FacebookAdapter in the order description, then URL.
        FacebookAdapter.ShareLinkToFB(contentDescription, contentURL);
    }

    /**
     * Reads userName and checkKey extras; when both are present and non-blank after trimming, the
     * current session is forced out before the new credentials are registered for auto-login, so a
     * hand-off from the lobby replaces any logged-in account. Missing or blank values leave the
     * session alone.
     */
    private void SetCheckKey(Intent intent)
    {
    	String userName = intent.getStringExtra("userName");
    	String checkKey = intent.getStringExtra("checkKey");
    	if (userName != null && checkKey != null)
    	{
    		LogMgr.LogDebug(logTag, "SetIsAutoLoginFromLobby:" + userName);
    		
    		if (!userName.trim().equals("") && !checkKey.trim().equals(""))
    		{
    			UrlConnect.ForceLogout();
    			UrlConnect.SetIsAutoLoginFromLobby(userName, checkKey);
    		}
    	}
    }

    @Override
    protected void onNewIntent(Intent intent) 
    {
    	LogMgr.LogDebug(logTag, "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes onResume, which runs after onNewIntent, read this intent's data and
        // extras instead of the launch intent's.
        setIntent(intent); //set this intent (from reactivation) as current activity intent
        SetCheckKey(intent);

        LogMgr.LogDebug(logTag, "alex test billing 1");

        // VIEW intents arriving here are treated as payment returns: their query parameters are
        // copied into a settlement URL that is opened in the game's web view.
        if ( intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) )
        {

            LogMgr.LogDebug(logTag, "alex test billing 2");

            Uri urldata = intent.getData();

            // 取得 intent 的資料
            String ReturnCode = urldata.getQueryParameter("ReturnCode");
            String ReturnMsg = urldata.getQueryParameter("ReturnMsg");
            String PayResult = urldata.getQueryParameter("PayResult");
            String PaymentType = urldata.getQueryParameter("PaymentType");
            String Amount = urldata.getQueryParameter("Amount");
            String Currency = urldata.getQueryParameter("Currency");
            String MyCardTradeNo = urldata.getQueryParameter("MyCardTradeNo");
            String PromoCode = urldata.getQueryParameter("PromoCode");
            String MyCardType = urldata.getQueryParameter("MyCardType");
            String Hash = urldata.getQueryParameter("Hash");
            String FacTradeSeq = urldata.getQueryParameter("FacTradeSeq");

            LogMgr.LogDebug(logTag, "intentData returnCode: " + ReturnCode);
            LogMgr.LogDebug(logTag, "intentData returnMsg: " + ReturnMsg);
            LogMgr.LogDebug(logTag, "intentData payResult: " + PayResult);
            LogMgr.LogDebug(logTag, "intentData paymentType: " + PaymentType);
            LogMgr.LogDebug(logTag, "intentData amount: " + Amount);
            LogMgr.LogDebug(logTag, "intentData currency: " + Currency);
            LogMgr.LogDebug(logTag, "intentData myCardTradeNo: " + MyCardTradeNo);
            LogMgr.LogDebug(logTag, "intentData promoCode: " + PromoCode);
            LogMgr.LogDebug(logTag, "intentData myCardType: " + MyCardType);
            LogMgr.LogDebug(logTag, "intentData hash: " + Hash);
            LogMgr.LogDebug(logTag, "intentData facTradeSeq: " + FacTradeSeq);

            // 組出結帳網址
            String strArgs;
            // Values are concatenated as getQueryParameter returned them, already decoded and not
            // encoded again, and an absent parameter appears as the text null. For example
            // ReturnCode=1 with no ReturnMsg starts the string ?ReturnCode=1&ReturnMsg=null.
            strArgs = "?ReturnCode=" + ReturnCode +  "&ReturnMsg=" + ReturnMsg +  "&PayResult=" + PayResult +
                      "&PaymentType=" + PaymentType +  "&Amount=" + Amount +  "&Currency=" + Currency + 
                      "&MyCardTradeNo=" + MyCardTradeNo +  "&PromoCode=" + PromoCode +  "&MyCardType=" + MyCardType +
                      "&Hash=" + Hash +  "&FacTradeSeq=" + FacTradeSeq;
            String url = "https://payment.example/bank/MyBillingPay/settle.aspx" + strArgs;
            LogMgr.LogDebug(logTag, "alex test billing eee fullUrl = " + url);

            // Only ReturnCode and Amount must be present before the settlement page is opened.
            if (ReturnCode != null && Amount != null)   //目前能判斷的錯誤方式
            {
                JavaCallLoadWeb(url);
            }

            LogMgr.LogDebug(logTag, "alex test billing 3");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
			// Logs a Base64 SHA digest of each signing certificate under the KeyHash tag; lookup
			// or digest failures only print a stack trace.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);  //Firebase初始化

		// _appActivity must be assigned before anything below that can reach the static helpers.
		_appActivity = this;
        m_resolver = this.getContentResolver();

        // Android 13 and later check permissionsHigh, older versions check permissions; only the
        // missing ones are requested, together, under REQUEST_PERMISSION_CODE, whose refusal exits
        // the app.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            mPermissionList.clear();
            for (String permission : permissionsHigh)
            {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    mPermissionList.add(permission);
                    Log.d(logTag, "mPermissionList:" + permission);
                }
            }

            if (!mPermissionList.isEmpty())
            {
                androidx.core.app.ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PERMISSION_CODE);
                Log.d(logTag, "requestPermissions");
            }
        }
        else
        {
            mPermissionList.clear();
            for (String permission : permissions)
            {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    mPermissionList.add(permission);
                    Log.d(logTag, "mPermissionList:" + permission);
                }
            }

            if (!mPermissionList.isEmpty())
            {
                androidx.core.app.ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PERMISSION_CODE);
                Log.d(logTag, "requestPermissions");
            }
        }

        // FLAG_DEBUGGABLE is one bit of the flags word, so a non-zero AND means the build is
        // debuggable.
        this.IsDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        LogMgr.Init(logTag, this.IsDebuggable);

        // Immersive mode is applied here and again whenever the window regains focus.
        SetImmersiveMode();

        // 螢幕恆亮    	
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // UrlConnect needs the current activity before InitUrlConnect runs; SetCheckKey further
        // down depends on that initialisation.
        UrlConnect.setCurrentActivity(this);
        UrlConnect.InitUrlConnect();

        // FilesAdpter is initialised here and released in onDestroy; SaveJsonFileFromJAVA and
        // GetJsonFileFromJAVA go through it.
        FilesAdpter.GetInstance().Init(this);
        LayoutMgr.GetInstance().setCurrentActivity(this);

        CacheFile.ImageManager(this);

        UniqueIdManager.InitUniqueIdManager(this);
    	
        // Native startup hook, called after the managers above are initialised.
        NewPlayerOutFlowFromOnStart();
    	
        // Facebook初始化
        LogMgr.LogDebug("FACEBOOK_APP_ID " + GameConfig.GetInstance().FACEBOOK_APP_ID);

        FacebookAdapter.InitFacebook(this, savedInstanceState, GameConfig.GetInstance().FACEBOOK_APP_ID);

        // Registered for connectivity changes here and unregistered in onDestroy; the two calls
        // must stay paired.
        m_connectReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(m_connectReceiver, intentFilter);

        // 等 UrlConnect.InitUrlConnect() 處理完再處理
        SetCheckKey(this.getIntent());
        
        GaManager.initializeGa(this);

        // Billing is created after UrlConnect so the manager can be stored there for the static
        // helpers.
        InitializeBillingManager();
        
        //刪除 androidWebView 的設定檔，(清除WebView產生的Cookies)
        SharedPreferences preferences = getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE);
        // Clearing the WebView preferences and the webview folders below happens on every launch,
        // not only the first one.
        preferences.edit().clear().apply();

        // 刪除 WebView 產生的儲存檔案
        File file = this.getFilesDir();
        // Scans the app's data folder, the parent of the files directory, and deletes every entry
        // whose path contains webview in any letter case, for example app_webview.
        if (file != null && file.getParent() != null)
        {
            File fileParent = new File(file.getParent());
            if (fileParent.exists() && fileParent.isDirectory())
            {
                File[] fileList = fileParent.listFiles();
                if (fileList != null)
                {
                    for (File dir : fileList)
                    {
                        String path = dir.getAbsolutePath();
                        if (!TextUtils.isEmpty(path) && path.toLowerCase().contains("webview"))
                        {
                            deleteFile(dir);
                        }
                    }
                }
            }
        }

        // The connection is started, but both listener callbacks are empty, so no referrer data is
        // fetched.
        referrerClient  = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
            }
        });

        // PhotoPicker gets the activity here; its camera permission result comes back through
        // onRequestPermissionsResult and its picks through onActivityResult.
        PhotoPicker.getInstance().init(this);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() 
        {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			} 
        });
        
        // Runs after MobileAds.initialize; in the two test environments the rewarded and banner
        // unit IDs are swapped for fixed ones before any load starts, and later SetAdID or
        // SetGameAdID calls still override them.
        String environmentName = UrlConnect.GetEnvironmentStr();
        if (environmentName.equals("ExternalTest") || environmentName.equals("InternalTest")) 
        { 
        	AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";     //run time 依照環境變數做更換
			AD_UNIT_ID_GAME = "ca-app-pub-3940256099942544/5224354917";     //run time 依照環境變數做更換
        	AD_UNIT_ID_BANNER = "ca-app-pub-3940256099942544/9214589741";     //run time 依照環境變數做更換
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.d(logTag, "GameAppBase Url Intent");
        // Launch-link handling stores values only for later pickup by the game through the
        // Get...ByUrl getters; pushing values to native code at once is left to onResume for links
        // that arrive while running.
        if (data != null)
        {
        	Log.d(logTag, "GameAppBase Url Intent2, " + data.toString());

            String url = data.toString();
            String schemes = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();
            Log.d(logTag, "GameAppBase url:" + url);
            Log.d(logTag, "GameAppBase schemes:" + schemes);
            Log.d(logTag, "GameAppBase host:" + host);
            Log.d(logTag, "GameAppBase path:" + path);

            if (path != null)
            {
            	Log.d(logTag, "GameAppBase parse URL parameter");
                String roomId = data.getQueryParameter("room_id");
                String userLC = data.getQueryParameter("lc");
                String excard = data.getQueryParameter("excard");
                // room_id, lc and excard are tried in that order and only the first usable one is
                // kept; room_id counts only when it is all digits, so a value such as 12a is
                // skipped and lc is considered instead.
                boolean isParseInf = false;
                if (roomId != null)
                {
                	isParseInf = Pattern.matches("[0-9]+", roomId);
                }
                if (isParseInf == true)
                {
                	Log.d(logTag, "GameAppBase Url Intent, roomId exists.");

                    int room_id = Integer.parseInt(roomId);
                	Log.d(logTag, "GameAppBase room_id222:" + room_id);
                    _appActivity.m_friendRoomId = room_id;
                }
                else if (userLC != null && userLC.equals("") != true)
                {
                	_appActivity.m_userLC = userLC;
                }
                else if (excard != null && excard.equals("") != true)
                {
                	_appActivity.m_excard = excard;
                }

                // for ShinyCard
                String cardType = data.getQueryParameter("type");
                // The type parameter is checked independently of the three above, so one link can
                // set both a room id and, for example, a serial number.
                if (cardType != null && cardType.equals("shinycard"))
                {
                   Log.d(logTag, "On Create GameAppBase Url Intent, shinycard exists.");

                   String cardId = data.getQueryParameter("cardid");
                   String recipient = data.getQueryParameter("recipient");
                   String recipientName = data.getQueryParameter("recipientname");

                   // All three shiny-card values must be non-empty; otherwise nothing is stored
                   // for the card.
                   if (cardId != null && !cardId.equals("") && 
                       recipient != null && !recipient.equals("") &&
                       recipientName != null && !recipientName.equals(""))
                   {
                       try
                       {
                           _appActivity.m_shinyCard[0] = Integer.parseInt(cardId);
                           _appActivity.m_shinyCard[1] = Integer.parseInt(recipient);
                           _appActivity.m_shinyCardName = recipientName;
                       }
                       catch (NumberFormatException e)
                       {
                           // not a card link the game can take: drop it whole
                           _appActivity.m_shinyCard[0] = 0;
                       }
                   }
                }
                // for SerialExchange
                else if (cardType != null && cardType.equals("serial"))
                {
                    Log.d(logTag, "On Create GameAppBase Url Intent, SerialExchange exists.");

                    String serialNum = data.getQueryParameter("num");

                    if (serialNum != null && !serialNum.equals(""))
                    {
                        _appActivity.m_serialNum = serialNum;
                    }
                }
                // for AIO Mechanism
                else if (cardType != null && cardType.contains("aiomech_"))
                {
                    Log.d(logTag, "On Create GameAppBase Url Intent, AIO mechanism exists.");

                    // Collects arg1 to arg4 in order, skipping absent ones: type=aiomech_x with
                    // arg1=7 and arg3=b gives type=aiomech_x&arg1=7&arg3=b. The values are already
                    // decoded by getQueryParameter and are not encoded again.
                    String strAIOMechArgs = "type=" + cardType; 
                    for (int i = 1; i <= 4; i++)
                    {
                        String apiKeyName = "arg" + i;
                        String attribute = data.getQueryParameter(apiKeyName);
                        if (attribute != null)
                        {
                            strAIOMechArgs += "&" + apiKeyName + "=" + attribute;
                        }
                    }
    
                    _appActivity.m_aioMechArgStr = strAIOMechArgs;
                }
            }

            // Clearing the data makes the onResume that follows onCreate skip this link, so it is
            // neither handled twice nor pushed through the JavaCallOnResume callbacks.
            intent.setData(null);
        }

		class InitUI implements Runnable
        {
            public void run()
            {
                ClipboardManager systemService = (ClipboardManager)_appActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }
        }
        
        _appActivity.runOnUiThread(new InitUI());
        
        // The voice JNI helpers are started only on 64-bit devices, and any Throwable, including a
        // failure to load native code, is printed instead of ending startup.
        if (is64bit()) {
			try {
				JniHelpers.init(this.getApplicationContext(), null, new String[]{"game"});
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
    }

    public boolean IsDebuggable()
    {
        return this.IsDebuggable;
    }

    /**
     * Empty override that does not call super, so no instance state is saved when the activity is
     * stopped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Reports every context menu item as handled.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The back key is taken over: its first ACTION_DOWN goes to UrlConnect.ClickBackBtn, while
        // repeats and other actions fall through to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            {
               UrlConnect.ClickBackBtn();
               return true;
            }
            else if (event.getAction() == KeyEvent.ACTION_UP && event.isTracking() && !event.isCanceled()) 
            {
                // The matching tracked ACTION_UP is swallowed too, so default back handling does
                // not finish the activity.
                return true;
            } 
            else
            {
                return super.dispatchKeyEvent(event);
            }
        } 
        else
        {
            return super.dispatchKeyEvent(event);
        }
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        // Sticky immersive flags can be lost while another window has focus, so they are reapplied
        // whenever focus returns.
        if (hasFocus)
        {
        	SetImmersiveMode();
        }
    }

    private void SetImmersiveMode()
    {
    	// Hides the status and navigation bars, lets them reappear briefly on a swipe, and the
    	// layout flags keep the game view laid out as if the bars were absent.
    	getWindow().getDecorView().setSystemUiVisibility
        (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override protected void onStart()
    {
    	LogMgr.LogDebug("onStart");
        super.onStart();

        // These controllers are re-initialised with this activity on every start.
        UserPictureChangerAvatar.getInstance().Init(this);
        LineLoginController.getInstance().Init(this);
        WechatLoginController.getInstance().Init(this);
        GoogleLoginController.getInstance().Init(this);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("DESC");
        String messageID = intent.getStringExtra("KEY");

        // 依推播 KEY 送出 AppsFlyer 事件
        if (msg != null && messageID != null)
        {
            // Maps the KEY extra of a push launch to an analytics event name; for example KEY 3
            // sends LOST_THREE_DAY. DESC and KEY must both be present, and keys other than 1, 3,
            // 7, 11, 12, 13, 21 and 22 send nothing.
            if (messageID.compareTo("1") == 0)
            {
                AppsFlyerManager.SendEvent("LOST_ONE_DAY", "");
            }
            else if (messageID.compareTo("3") == 0)
            {
                AppsFlyerManager.SendEvent("LOST_THREE_DAY", "");
            }
            else if (messageID.compareTo("7") == 0)
            {
                AppsFlyerManager.SendEvent("LOST_SEVEN_DAY", "");
            }
            else if (messageID.compareTo("11") == 0)
            {
                AppsFlyerManager.SendEvent("TREASURE_HUNT_1", "");
            }
            else if (messageID.compareTo("12") == 0)
            {
                AppsFlyerManager.SendEvent("TREASURE_HUNT_2", "");
            }
            else if (messageID.compareTo("13") == 0)
            {
                AppsFlyerManager.SendEvent("TREASURE_HUNT_3", "");
            }
            else if (messageID.compareTo("21") == 0)
            {
                AppsFlyerManager.SendEvent("WEEK_CARD", "");
            }
            else if (messageID.compareTo("22") == 0)
            {
                AppsFlyerManager.SendEvent("MONTH_CARD", "");
            }
        }
    }
    
    @Override protected void onPause()
    {
    	LogMgr.LogDebug("onPause");
        super.onPause();
        // Keeps UrlConnect pointed at this activity even while it is paused.
        UrlConnect.setCurrentActivity( this );
    }
    
    @Override protected void onResume()
    {
    	LogMgr.LogDebug("onResume");
    	super.onResume();
    	// Requests a garbage collection on every resume; the runtime is free to ignore it.
    	System.gc();

        UrlConnect.setCurrentActivity(this);       
        // Only when InitializeMAT has created the tracker is a session measured.
        if ( mobileAppTracker != null) 
        {
        	mobileAppTracker.measureSession();
        }

        LogMgr.LogDebug("alex test");
        
        /** 推播點擊 **/
        String remoteMessage = this.getIntent().getStringExtra("FCM_MESSAGE");

        // FCM_MESSAGE arrives as an extra on the intent that opened or reactivated the activity; a
        // non-empty value is forwarded to native code as a notification tap.
        if (remoteMessage != null && !remoteMessage.equals(""))
        {
            Log.d(logTag, "alex GameAppBase remoteMessage = " + remoteMessage);
            PushNotificationClick(remoteMessage);
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.d(logTag, "GameAppBase onResume Url Intent");
        // Handles links that onNewIntent made current; the launch link was already cleared by
        // onCreate. Unlike onCreate, each recognised value is also pushed to native code at once,
        // and two more types, openweb and openfullweb, open a URL.
        if (data != null)
        {
        	Log.d(logTag, "GameAppBase onResume Url Intent2, " + data.toString());
            String url = data.toString();
            String schemes = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();
            Log.d(logTag, "GameAppBase onResume url:" + url);
            Log.d(logTag, "GameAppBase onResume schemes:" + schemes);
            Log.d(logTag, "GameAppBase onResume host:" + host);
            Log.d(logTag, "GameAppBase onResume path:" + path);

            if (path != null)
            {
                String roomId = data.getQueryParameter("room_id");
                String userLC = data.getQueryParameter("lc");
                String excard = data.getQueryParameter("excard");
                boolean isParseInf = false;
                if (roomId != null)
                {
                	isParseInf = Pattern.matches("[0-9]+", roomId);
                }
                if (isParseInf == true) // FriendTheme
                {
                	Log.d(logTag, "GameAppBase Url Intent, roomId exists.");

                    int room_id = Integer.parseInt(roomId);
                	Log.d(logTag, "GameAppBase room_id:" + room_id);
                    _appActivity.m_friendRoomId = room_id;
                    // The value is stored as well as pushed, so GetFriendThemeRoomIdByUrl can
                    // still return it once later.
                    JavaCallOnResumeGoToFriendTheme(room_id);
                }
                else if (userLC != null && userLC.equals("") != true)
                {
                	_appActivity.m_userLC = userLC;
                }
                else if (excard != null && excard.equals("") != true)
                {
                	_appActivity.m_excard = excard;
                    // An excard link triggers an automatic logout, and the stored value stays
                    // available for GetNewsSerailExcardByUrl afterwards.
                    JavaCallLuaGameAppAutoLogout();
                }

                // for ShinyCard
                String cardType = data.getQueryParameter("type");
                if (cardType != null && cardType.equals("shinycard"))
                {
                   Log.d(logTag, "On Resume GameAppBase Url Intent, shinycard exists.");

                   String cardId = data.getQueryParameter("cardid");
                   String recipient = data.getQueryParameter("recipient");
                   String recipientName = data.getQueryParameter("recipientname");

                   if (cardId != null && !cardId.equals("") && 
                       recipient != null && !recipient.equals("") &&
                       recipientName != null && !recipientName.equals(""))
                   {
                       try
                       {
                           _appActivity.m_shinyCard[0] = Integer.parseInt(cardId);
                           _appActivity.m_shinyCard[1] = Integer.parseInt(recipient);
                           _appActivity.m_shinyCardName = recipientName;
                           // The call sits inside the try, so a number that fails to parse also
                           // skips notifying native code.
                           JavaCallOnResumeGoToShinyCard(
                        		   _appActivity.m_shinyCard[0],
                        		   _appActivity.m_shinyCard[1],
                        		   recipientName);
                       }
                       catch (NumberFormatException e)
                       {
                           // not a card link the game can take: drop it whole
                           _appActivity.m_shinyCard[0] = 0;
                       }
                   }
                }
                // for SerialExchange
                else if (cardType != null && cardType.equals("serial"))
                {
                    Log.d(logTag, "On Resume GameAppBase Url Intent, SerialExchange exists.");

                    String serialNum = data.getQueryParameter("num");

                    if (serialNum != null && !serialNum.equals(""))
                    {
                        _appActivity.m_serialNum = serialNum;
                        // Stored and pushed, as with the other link types.
                        JavaCallOnResumeSerialExchangeAuto(serialNum);
                    }
                }
                // for AIO Mechanism
                else if (cardType != null && cardType.contains("aiomech_"))
                {
                    Log.d(logTag, "On Resume GameAppBase Url Intent, AIO mechanism exists.");

                    String strAIOMechArgs = "type=" + cardType; 
                    for (int i = 1; i <= 4; i++)
                    {
                        String apiKeyName = "arg" + i;
                        String attribute = data.getQueryParameter(apiKeyName);
                        if (attribute != null)
                        {
                            strAIOMechArgs += "&" + apiKeyName + "=" + attribute;
                        }
                    }

                    _appActivity.m_aioMechArgStr = strAIOMechArgs;
                    // The same assembled string is stored for GetAIOMechArgStrByUrl and sent to
                    // native code now.
                    JavaCallOnResumeAIOMechArgInfo(strAIOMechArgs);
                }
                else if (cardType != null && cardType.equals("openweb") && data.getQueryParameter("url") != null) // 開啟網頁
                {
               		// URLDecoder is applied on top of getQueryParameter's own decoding, so a
               		// target encoded twice arrives fully decoded, and a plus sign in the target
               		// becomes a space.
               		JavaCallLoadWeb(URLDecoder.decode(data.getQueryParameter("url")));
                }
                else if (cardType != null && cardType.equals("openfullweb") && data.getQueryParameter("url") != null) // 以全畫面開啟網頁
                {
               		// Same double decoding as openweb, opened full screen instead.
               		JavaCallFullWeb(URLDecoder.decode(data.getQueryParameter("url")));
                }

            }

            // Clearing the data keeps the next resume, for example after returning from another
            // app, from acting on the same link again.
            intent.setData(null);
       }
    }

    @Override protected void onDestroy()
    {
    	LogMgr.LogDebug("onDestroy");
    	super.onDestroy();
    	// Pairs with the registerReceiver call in onCreate.
    	this.unregisterReceiver( m_connectReceiver );

        mBillingMgr.onDestroy();

        FilesAdpter.DestoryInstance();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogMgr.LogDebug("DEBUG onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

    	super.onActivityResult(requestCode, resultCode, data);
    	// Each result is offered to every handler in turn, and each one receives all request
    	// codes, not just its own.
    	LayoutMgr.GetInstance().onActivityResult( requestCode, resultCode, data );

        PhotoPicker.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookAdapter.GetCallBackManager().onActivityResult(requestCode, resultCode, data);
        if(UserPictureChangerAvatar.getInstance()!=null)
    	    UserPictureChangerAvatar.getInstance().OnActivityResult(requestCode, resultCode, data);
    	if(LineLoginController.getInstance()!=null)
    	    LineLoginController.getInstance().OnActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化 BillingManager
     */
    protected void InitializeBillingManager()
    {
    	// Called from onCreate after UrlConnect is initialised; until it runs, the static billing
    	// helpers fall back to TWD or do nothing.
    	mBillingMgr = new BillingManager(this, "");
    	UrlConnect.mBillingMgr = mBillingMgr; // 在 UrlConnect 儲存一份
    }

    public static boolean ShareThree(String message, String url, String imagePath, boolean isExclude)
    {
        try
        {
            LogMgr.LogDebug("ShareThree:ShareThree");
            LogMgr.LogDebug("ShareThree:msgText = " + message);
            LogMgr.LogDebug("ShareThree:url = " + url);
            LogMgr.LogDebug("ShareThree:imageUrl = " + imagePath);

            if (_appActivity == null)
            {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);

            if (imagePath == null && url == null)
            {
				intent.setType("text/plain");                // 純文字的類型
                if (message != null)
                {
                    intent.putExtra(Intent.EXTRA_TEXT, message);           // 文字訊息
                }
            }
            else
            {
		        if (imagePath == null)
		        {
					intent.setType("text/plain");                // 純文字的類型
					if (message != null)
					{
                        intent.putExtra(Intent.EXTRA_TEXT, message +  " " + url);           // 文字訊息
					}
					else
					{
						intent.putExtra(Intent.EXTRA_TEXT, url); // 文字訊息	
					}
		        }
		        else if(url == null)
		        {
                        File share_file = new File(imagePath);
                        // FileProvider builds a content URI under the authority
                        // packageName.provider, which has to match a provider declared for the app
                        // or getUriForFile throws, ending in the catch below.
                        Uri data = FileProvider.getUriForFile(_appActivity, _appActivity.getApplicationContext().getPackageName() + ".provider", share_file);
                        intent.setType("image/*"); // 圖檔的類型
                        if (message != null)
                        {
                            intent.putExtra(Intent.EXTRA_TEXT, message);           // 文字訊息
                        }
		            intent.putExtra(Intent.EXTRA_STREAM,  data);
		            // setFlags replaces any earlier flags with read permission so the receiving
		            // app can open the content URI.
		            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 限定使用權限
                }
                else
                {
		            File share_file = new File(imagePath);
		            //Android N以上版本，FileProvider
		            Uri data = FileProvider.getUriForFile(_appActivity, _appActivity.getApplicationContext().getPackageName() + ".provider", share_file);
		            intent.setType("*/*"); // 文件的類型

		            if (message != null)
	                {
                        intent.putExtra(Intent.EXTRA_TEXT, message + " " + url );			// 文字訊息
	                }
	                else
	                {
	                    intent.putExtra(Intent.EXTRA_TEXT, url);			// 文字訊息
	                }
	            intent.putExtra(Intent.EXTRA_STREAM,  data);
	            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 限定使用權限
		            
		        }
            }
            // isExclude true hides the Facebook app from the chooser; false hides Instagram and
            // Messenger instead. Components to hide are found by asking which activities handle
            // the same send intent.
            if (isExclude)
            {
                //用于不支持的分享过滤
                Intent shareIntent = Intent.createChooser(intent, null);

                //获取所有可分享的App
                List<ResolveInfo> resInfo = null;
                PackageManager pm = _appActivity.getPackageManager();
                resInfo = pm.queryIntentActivities(intent, 0);

                ArrayList<ComponentName> resSharedInfo = new ArrayList<>();

                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // Matching is a lowercase substring test on the package name, so every
                    // activity of a matching package is excluded.
                    if (packageName.toLowerCase().contains("com.facebook.katana"))
                    {
                        ComponentName componentName = new ComponentName(packageName,
                        resolveInfo.activityInfo.name);
                        resSharedInfo.add(componentName);
                    }
                }

                // 排除 Facebook App
                shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                resSharedInfo.toArray(new ComponentName[]{}));

                if (_appActivity != null)
                {
                    LogMgr.LogDebug("GameAppBase:excludeFB:Valid");
                    _appActivity.startActivity(shareIntent);
                    return true;
                }

                LogMgr.LogDebug("GameAppBase:excludeFB:NOT Valid");
            }
            else
            {
                //排除有问题的(IG, FB Messenger)
                Intent shareIntent = Intent.createChooser(intent, null);

                //获取所有可分享的App
                List<ResolveInfo> resInfo = null;
                PackageManager pm = _appActivity.getPackageManager();
                resInfo = pm.queryIntentActivities(intent, 0);

                ArrayList<ComponentName> resSharedInfo = new ArrayList<>();

                for (ResolveInfo resolveInfo : resInfo)
                {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // Instagram and Messenger packages are collected for exclusion the same way.
                    if (packageName.toLowerCase().contains("com.instagram.android")
                    || packageName.toLowerCase().contains("com.facebook.orca"))
                    {
                        ComponentName componentName = new ComponentName(packageName,
                        resolveInfo.activityInfo.name);
                        resSharedInfo.add(componentName);
                    }
                }

        		shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                						resSharedInfo.toArray(new ComponentName[]{}));
        		
                // 呼叫手機功能選取畫面
                if (_appActivity != null)
                {
                    LogMgr.LogDebug("GameAppBase:Valid");
                    _appActivity.startActivity(shareIntent);
                    return true;
                }

                LogMgr.LogDebug("GameAppBase:NOT Valid");
            }

        }
        catch (Exception e)
        {
            LogMgr.LogDebug("GameAppBase:ShareThree:Exception");
            e.printStackTrace();
            LogMgr.LogDebug("GameAppBase:ShareThree:Exception2");
        }

        return false;
    }

    public static boolean ShareFriendThemeLinkToLine(String msgText, String FriendThemeLink)
    {
        try
        {
            LogMgr.LogDebug("GameAppBase:ShareFriendThemeLinkToLine");
            LogMgr.LogDebug("GameAppBase:msgText = " + msgText + ", friendThemeLink = " + FriendThemeLink);

            String link = "line://msg/";

            link += "text/";

            if (FriendThemeLink.length() > 0)
            {
    			link += URLEncoder.encode(msgText + "\n" + FriendThemeLink, "UTF-8");
            }
            else
            {
    			link += URLEncoder.encode(msgText, "UTF-8");
            }

            Uri uri = Uri.parse(link);
            PackageManager pm = _appActivity.getPackageManager();
            Intent intentExists = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> resultList = pm.queryIntentActivities(intentExists, 0);
            // The link is opened only when some installed activity resolves it; otherwise false is
            // returned.
            boolean isValid =  !resultList.isEmpty();
            
            LogMgr.LogDebug("GameAppBase:tell me is Valid");

            if (isValid == true)
            {
            	LogMgr.LogDebug("GameAppBase:Valid");
            	_appActivity.startActivity(intentExists);
            	return true;
            }
            		
            LogMgr.LogDebug("GameAppBase:NOT Valid");

        }
        catch (Exception e)
        {
            LogMgr.LogDebug("GameAppBase:ShareFriendThemeLinkToLine:Exception");
            e.printStackTrace();
            LogMgr.LogDebug("GameAppBase:ShareFriendThemeLinkToLine:Exception2");
        }

        return false;
    }

    public static boolean LineShareImage(String share_str)
    {
    	UserPictureChangerAvatar.getInstance().ImageAddFrame(share_str, "",false);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");

        return false;
    }

    public static void LineLoginAppTpApp(String pin)
    {
        // Forwards the pin to LineLoginController, whose result comes back through
        // onActivityResult.
        LineLoginController.getInstance().DoLineLoginAppToApp(pin);
    }

	/**
	 * Writes ANDROID_ID, reformatted, as the JSON field androidId into an AIOJSON.json file whose
	 * prefix follows the environment: Test_ for ExternalTest, Develop_ for InternalTest, and no
	 * prefix otherwise.
	 */
	public static void SaveAndroidId() 
	{

		ContentResolver contentResolver = _appActivity.getContentResolver();
		String AndroidID = Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID);
		// The id is doubled before dashes are inserted: a 16-character id becomes 32 characters,
		// and dashes at 8, 13, 18 and 23 of the growing buffer split it into groups of 8-4-4-4-12,
		// since each index already counts the dashes inserted before it. The doubled string needs
		// at least 20 characters so the last insert at 23 stays in range.
		AndroidID += AndroidID;
		StringBuilder resultBuffer = new StringBuilder(AndroidID);
		int[] insertIdxs = new int[]{8, 13, 18, 23};
		for ( int index : insertIdxs )
		{
			resultBuffer.insert(index, '-');
		}
		String distincterAndroidId = resultBuffer.toString();

		Map<String, String> AndroidIdJsonMap = new HashMap<>();
		
		AndroidIdJsonMap.put("androidId", distincterAndroidId);
		
		// The single-entry map becomes an object such as {"androidId":"xxxxxxxx-xxxx-..."}.
		JSONObject AndroidIdJsonObject = new JSONObject(AndroidIdJsonMap);

		String EnvPrefix = "";
		String	environment = UrlConnect.GetEnvironmentStr();
		if (environment.equals("ExternalTest"))
		{
		    EnvPrefix = "Test_";
		}
		else if (environment.equals("InternalTest"))
		{
		    EnvPrefix = "Develop_";
		}
    	
        // Below Android 10 the file goes directly into UniqueIdManager's device path; from Android
        // 10 it goes through SaveJsonFileFromJAVA and FilesAdpter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
	    	try 
	    	{
	    		File file = null;
	    		
	    		file = new File(UniqueIdManager.GetDevicePath(), EnvPrefix + "AIOJSON.json");

				FileOutputStream fos = new FileOutputStream(file);

				// getBytes uses the platform default charset.
				fos.write(AndroidIdJsonObject.toString().getBytes());
				fos.close();
			} 
	    	catch (IOException e) 
	    	{
				e.printStackTrace();
			}
        }
        else
        {
            SaveJsonFileFromJAVA(EnvPrefix + "AIOJSON.json", AndroidIdJsonObject.toString());
        }
		
	}

	/**
	 * Returns the raw ANDROID_ID, without the doubling and dashes that SaveAndroidId applies.
	 */
	public static String GetAndroidIdFromJAVA() 
	{
		ContentResolver contentResolver = _appActivity.getContentResolver();
		return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
	}

	/**
	 * Recursively removes every plain file under the given path; directories are walked but not
	 * deleted themselves, so the folder tree stays behind empty. A null or missing path is
	 * ignored, and a null listFiles result, as for an unreadable folder, is skipped.
	 */
	private static void deleteFile(File file)
	{
		if (file == null || file.exists() == false)
		{
			return;
		}

		if (file.isDirectory() == true)
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (File f : files)
				{
					deleteFile(f);
				}
			}
		}
		else
		{
			file.delete();
		}
	}


}
