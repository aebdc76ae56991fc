/*
 * Holds app-wide settings that the native side supplies: a lazily built singleton pulls every
 * value through private native getters in Init and keeps them in public fields, logging most as it
 * goes. Java code reads the fields directly. Native code reads them back through the static
 * *WithJava methods. The native implementations must be registered before the first GetInstance
 * call, because Init calls them at once and an unregistered native method throws
 * UnsatisfiedLinkError. ReloadGameConfigWithJava runs Init again on the same instance, so the
 * fields are overwritten in place.
 */
package com.fensaria.utility;

public class GameConfig 
{
	// const
	private static final String LogTag = "GameConfig";
	
	/**
	 * The IAP values stay as the strings the native side returns and are not parsed here. Each
	 * field holds "" only until Init runs.
	 */
	public String IAP_CALL_OFFLINE_MODE_ENABELD  	= "";
	public String IAP_REMOVE_WEB_ENABELD 			= "";
	public String IAP_CURRENCY_LOG_ENABELD 			= "";
	public String IAP_CONSUME_ITEM_ENABELD			= "";
	public String IAP_POST_URL 						= "";
	public String IAP_CHECK_POST_URL 				= "";
	
    public String BANNER_AD_IDENTIFIER				= "";
    public String BANNER_AD_NEWS_IDENTIFIER 		= "";
    
    public String BANNER_AD_IDENTIFIER_EN			= "";
    public String BANNER_AD_NEWS_IDENTIFIER_EN 		= "";
    
    public String FACEBOOK_APP_ID 					= "";
    public String FACEBOOK_REGISTER_URL 			= "";
    public String FACEBOOK_REGISTER_COUNT_URL 		= "";
    
    public String REGISTER_URL 						= "";
    public String NICKNAME_REGISTER_URL 			= "";
    public String NICKNAME_REFERER_URL 				= "";
    
    public String BUNDLE_IDENTIFIER 				= "";  

    /**
     * Both ints are 0 until Init copies in the native values.
     */
    public int GAME_KIND 							= 0;
    public int GAME_CLIENT_TYPE 					= 0;
    
	/**
	 * This is volatile so that a thread skipping the lock at the first null check sees a fully
	 * initialised object, never one that is only partly filled.
	 */
	private static volatile GameConfig g_config;
	  	
	// [C++] Get KEY
	public native String GetAdmobReward();
	
	public static GameConfig GetInstance()
	{
		// Fast path: once the instance is published, callers read it without taking the class
		// lock.
		if(g_config == null)
		{
			synchronized (GameConfig.class)
			{
				// Second check under the lock, so two threads that both saw null create and
				// initialise only one instance.
				if(g_config == null) 
				{
					// Init runs on a local object that is assigned to g_config only afterwards, so
					// no other thread can obtain an instance whose fields are still "" or 0.
					GameConfig config = new GameConfig();
					config.Init();
					g_config = config;
				} 
			}
		}

		return g_config;
	}
	
	private void Init() 
	{
		// Each assignment below replaces the field with whatever its native getter returns.
		// Running Init again, as ReloadGameConfigWithJava does, refreshes every value in the same
		// order.
		LogMgr.LogDebug(LogTag, "GameConfig.java  Init()");
		
		// Get IAP ENABELD
		IAP_CALL_OFFLINE_MODE_ENABELD 			= GetIAPCallOfflineModeEnabeld();
		IAP_REMOVE_WEB_ENABELD 					= GetIAPRemoveWebEnabeld();
		IAP_CURRENCY_LOG_ENABELD 				= GetIAPCurrencyLogEnabeld();
		IAP_CONSUME_ITEM_ENABELD 				= GetIAPConsumeItemEnabeld();
		IAP_POST_URL 							= GetIAPPostUrl();
		IAP_CHECK_POST_URL 						= GetIAPCheckPostUrl();
		
		LogMgr.LogDebug(LogTag,"IAP_POST_URL: " + IAP_POST_URL);
		LogMgr.LogDebug(LogTag,"IAP_CHECK_POST_URL: " + IAP_CHECK_POST_URL);
		
		// Get Facebook URL
		FACEBOOK_REGISTER_URL 					= GetFacebookRegisterUrl();
		FACEBOOK_REGISTER_COUNT_URL 			= GetFacebookRegisterCountUrl();
		
		LogMgr.LogDebug(LogTag,"FACEBOOK_REGISTER_URL: " + FACEBOOK_REGISTER_URL);
		LogMgr.LogDebug(LogTag,"FACEBOOK_REGISTER_COUNT_URL: " + FACEBOOK_REGISTER_COUNT_URL);
		
		// Get GameBase URL
		REGISTER_URL 							= GetRegisterUrl();
		NICKNAME_REGISTER_URL 					= GetNickNameRegisterUrl();
		NICKNAME_REFERER_URL 					= GetNickNameRefererUrl();
		
		LogMgr.LogDebug(LogTag,"REGISTER_URL: " + REGISTER_URL);
		LogMgr.LogDebug(LogTag,"NICKNAME_REGISTER_URL: " + NICKNAME_REGISTER_URL);
		LogMgr.LogDebug(LogTag,"NICKNAME_REFERER_URL: " + NICKNAME_REFERER_URL);
		
		// Get Banner Ad ID
		BANNER_AD_NEWS_IDENTIFIER 				= GetBannerAdNewsIdentifier();
		
		LogMgr.LogDebug(LogTag,"BANNER_AD_NEWS_IDENTIFIER: " + BANNER_AD_NEWS_IDENTIFIER);
		
		BANNER_AD_NEWS_IDENTIFIER_EN 			= GetBannerAdNewsIdentifierEn();
		
		LogMgr.LogDebug(LogTag,"BANNER_AD_NEWS_IDENTIFIER_EN: " + BANNER_AD_NEWS_IDENTIFIER_EN);
		
		BANNER_AD_IDENTIFIER 					= GetBannerAdIdentifier();
		
		LogMgr.LogDebug(LogTag,"BANNER_AD_IDENTIFIER: " + BANNER_AD_IDENTIFIER);
		
		BANNER_AD_IDENTIFIER_EN 				= GetBannerAdIdentifierEn();

		LogMgr.LogDebug(LogTag,"BANNER_AD_IDENTIFIER_EN: " + BANNER_AD_IDENTIFIER_EN);
		
		// Get Facebook_APP_ID
		FACEBOOK_APP_ID 						= GetFacebookAppId();
		
		LogMgr.LogDebug(LogTag,"FACEBOOK_APP_ID: " + FACEBOOK_APP_ID);
		
		// Get BUNDLE_IDENTIFIER
		BUNDLE_IDENTIFIER 						= GetBundleIdentifier();
		
		LogMgr.LogDebug(LogTag,"BUNDLE_IDENTIFIER: " + BUNDLE_IDENTIFIER);
		
		// Get GAME_KIND_TYPE
		GAME_KIND 								= GetGameKind();
		
		LogMgr.LogDebug(LogTag,"GAME_KIND: " + GAME_KIND);
		
		// Get 	GAME_CLIENT_TYPE
		GAME_CLIENT_TYPE 						= GetClientType();
		
		LogMgr.LogDebug(LogTag,"GAME_CLIENT_TYPE: " + GAME_CLIENT_TYPE);
	}
	
	// ########## Java call [C++] methods ##########
	// IAP
	private native String GetIAPCallOfflineModeEnabeld();
	private native String GetIAPRemoveWebEnabeld();
	private native String GetIAPCurrencyLogEnabeld();
	private native String GetIAPConsumeItemEnabeld();
	private native String GetIAPPostUrl();
	private native String GetIAPCheckPostUrl();
	
	// Facebook
	private native String GetFacebookRegisterUrl();
	private native String GetFacebookRegisterCountUrl();
	
	// GameBase	
	private native String GetRegisterUrl();
	private native String GetNickNameRegisterUrl();
	private native String GetNickNameRefererUrl();
	
	// Banner Ad
	private native String GetBannerAdNewsIdentifier();
	private native String GetBannerAdNewsIdentifierEn();
	private native String GetBannerAdIdentifier();
	private native String GetBannerAdIdentifierEn();	
	
	// Facebook APP ID
	private native String GetFacebookAppId();
	
	// Bundle Identifier
	private native String GetBundleIdentifier();
	
	// GAME_KIND_TYPE
	private native int GetGameKind();
	
	// GAME_CLIENT_TYPE
	private native int GetClientType();
	
	// The C++ call Java Method : 
	public static String GetBundleIdentifierWithJava()
	{
		// Going through GetInstance means a native caller that arrives before any Java access
		// triggers creation and Init, which in turn makes native calls back to the native side.
		LogMgr.LogDebug(LogTag,"GetBundleIdentifierWithJava");
				
		return GetInstance().BUNDLE_IDENTIFIER;
	}
	
	public static int GetClientTypeWithJava()
	{
		LogMgr.LogDebug(LogTag,"GetClientTypeWithJava");
		
		return GetInstance().GAME_CLIENT_TYPE;
	}
	
	public static int GetGameKindWithJava()
	{
		LogMgr.LogDebug(LogTag,"GetGameKindWithJava");
		
		return GetInstance().GAME_KIND;
	}

    /**
     * Init runs without the class lock, so a thread reading fields during a reload may see some
     * new values and some old ones.
     */
    public static void ReloadGameConfigWithJava()
    {
        LogMgr.LogDebug(LogTag,"ReloadGameConfigWithJava");

        GetInstance().Init();
    }
}
