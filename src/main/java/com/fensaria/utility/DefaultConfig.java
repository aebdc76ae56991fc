/*
 * Holds the environment flag and the server URLs the app reads at run time, copied from native
 * getters and from the GameConfig singleton. GetInstance runs Init on a new object before storing
 * it in the volatile g_config, so another thread sees either null, and waits on the lock, or fully
 * filled fields. Init reads GameConfig and MultiLanguage, so both must be usable when
 * DefaultConfig is first requested.
 */
package com.fensaria.utility;

/**
 * Singleton filled from native getters on the first GetInstance call, which hands it out once Init
 * has finished.
 */
public class DefaultConfig {
    // 系統環境，由 GetSystemEnvironment() 取得：
    // 0 為內部測試環境，1 為外部測試環境，2 為正式環境。
    public enum SystemEnvironment {
        SYSTEM_INTERNAL_TEST_ENVIRONMENT,
        SYSTEM_EXTERNAL_TEST_ENVIRONMENT,
        SYSTEM_EXTERNAL_ENVIRONMENT,
    }
    /**
     * Keeps this production value when the native code reports anything other than 0, 1 or 2.
     */
    public SystemEnvironment SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_EXTERNAL_ENVIRONMENT;

    private static final String LogTag = "DefaultConfig";

    private static volatile DefaultConfig g_config = null;       //DefaultConfig 引用

    /*
     * Local web 支付頁 URL.
     * */
    public final String PAYWEB_URL_LEFT = "http://www.portal.example/common/al.aspx?lc="; // left
    public final String PAYWEB_URL_RIGHT = "&re=https%3a%2f%2fwww.portal.example%2fGames%2fMobile%2fFreeplay%2fAndroid%2fBank%2findex.aspx%3fq_strAppID%3d"; // right
    // 破產時的支付頁
    public final String PAYWEB_URL_BANKRUPTCY = "&re=http%3a%2f%2fwww.portal.example/Games/Mobile/FreePlay/Android/Bank/Sms/explain.aspx?bk=1";

    /*
     * GT Content Url
    */
    public String GT_BOARD_CONTENT_URL = "";

    /*
     * Facebook Login Url
    */
    public String FACEBOOK_LOGIN_URL = "";

    //CDN config url
    public String CDN_CONFIG_DOMAIN = "";

    //config url
    public String GT_CONFIG_URL = "";
    public String GAME_CONFIG_URL = "";

    //nickname register url
    public String NICKNAME_REGISTER_URL = "";
    public String NICKNAME_REGISTER_URL_REF = "";

    // 初始化构造函数
	private DefaultConfig() {
	}

    // 获取单一目标
	public static DefaultConfig GetInstance() {
        // 如果没有创建，则创建
        if (g_config == null) {
            synchronized (DefaultConfig.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (g_config == null) {
                	DefaultConfig config = new DefaultConfig();
                	config.Init();
                	// Assigned only after Init, so no reader gets an instance whose URL fields are
                	// still empty.
                	g_config = config;
                }
            }
        }
		return g_config;
	}
	
	private void Init() {
        // 讀取系統環境變數
        int tempSystemEnvironment = GetSystemEnvironment();
        // Maps native 0, 1 and 2 to the enum in declaration order; e.g. 1 selects the external
        // test environment.
        if (tempSystemEnvironment == 0) {
            SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_INTERNAL_TEST_ENVIRONMENT;
        } else if (tempSystemEnvironment == 1) {
            SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_EXTERNAL_TEST_ENVIRONMENT;
        } else if (tempSystemEnvironment == 2) {
            SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_EXTERNAL_ENVIRONMENT;
        }

        LogMgr.LogDebug(LogTag, "SYSTEM_ENVIRONMENT: " + SYSTEM_ENVIRONMENT);

        if(MultiLanguage.GetInstance().GetLanguage() != 2) {
            MultiLanguage.GetInstance().GetLanguage();
        }

        // CDN config domain
        CDN_CONFIG_DOMAIN = GetCdnConfigDomain();
        LogMgr.LogDebug(LogTag, "CDN_CONFIG_DOMAIN: " + CDN_CONFIG_DOMAIN);

        // config url
        GT_CONFIG_URL = GetGtConfigUrl();
        LogMgr.LogDebug(LogTag, "GT_CONFIG_URL: " + GT_CONFIG_URL);

        GAME_CONFIG_URL = GetGameConfigUrl();
        // The native URL serves as a format pattern with the bundle identifier as its one
        // argument, so "x/%s" becomes "x/" plus the identifier; a pattern without a specifier
        // comes back unchanged.
        GAME_CONFIG_URL = String.format(GAME_CONFIG_URL, GameConfig.GetInstance().BUNDLE_IDENTIFIER);
        LogMgr.LogDebug(LogTag, "GAME_CONFIG_URL: " + GAME_CONFIG_URL);

        // board content
        GT_BOARD_CONTENT_URL = GetGtBoardContentUrl();
        LogMgr.LogDebug(LogTag, "GT_BOARD_CONTENT_URL: " + GT_BOARD_CONTENT_URL);

        // facebook login
        FACEBOOK_LOGIN_URL = GetFacebookLoginUrl();
        LogMgr.LogDebug(LogTag, "FACEBOOK_LOGIN_URL: " + FACEBOOK_LOGIN_URL);

        // nickname url
        NICKNAME_REGISTER_URL = GameConfig.GetInstance().NICKNAME_REGISTER_URL;
        LogMgr.LogDebug(LogTag, "NICKNAME_REGISTER_URL: " + NICKNAME_REGISTER_URL);

        // nickname ref url
        NICKNAME_REGISTER_URL_REF = GameConfig.GetInstance().NICKNAME_REFERER_URL;
        LogMgr.LogDebug(LogTag, "NICKNAME_REGISTER_URL_REF: " + NICKNAME_REGISTER_URL_REF);
	}

    private native String GetGtBoardAdUrl();
    private native String GetGtBoardContentUrl();
    private native String GetFacebookLoginUrl();
    private native int GetSystemEnvironment();
    private native String GetCdnConfigDomain();
    private native String GetGtConfigUrl();
    private native String GetGameConfigUrl();
}
