/*
 * Connects the game's native code to the Facebook Android SDK through static entry points that all
 * act on one shared instance, g_fbLogin, which InitFacebook must create before any other static
 * call. A login runs in stages: the SDK login, then a Graph "me" request for the user, then an
 * HTTPS request on a worker thread that trades the Facebook id and token for an LC string from the
 * game server. When the server answers "0", the account is registered first. Progress is kept in
 * m_fbConnectionState, which native code polls as a number through GetFBConnectState before
 * reading the LC with GetFacebookLc. Friends lists, app events, link sharing and a fallback login
 * that sends the last error to the server all go through the same instance.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FacebookAdapter {
	private final static String LogTag = "FacebookAdapter";
	
    /**
     * Native code sees these states as integers: INIT is 0, CONNECTING is 1, FAILED is 2 and
     * CONNECTED is 3, as mapped by GetFBConnectState and SetFacebookConnectionState.
     */
    public enum FbConnectionState{
        FACEBOOK_CONNECT_STATE_INIT,
        FACEBOOK_CONNECT_STATE_CONNECTING,
        FACEBOOK_CONNECT_STATE_FAILED,
        FACEBOOK_CONNECT_STATE_CONNECTED
    }
    
    /**
     * Every static entry point dereferences this field, so it stays null until InitFacebook runs,
     * and any such call made before then throws NullPointerException.
     */
    public static FacebookAdapter g_fbLogin = null; 
    
    /**
     * Static and shared by all instances; the SDK login, the share dialog and app events need it,
     * and event logging is skipped silently while it is null.
     */
    private static Activity     m_currentActivity   = null;
    /**
     * Created at most once across all instances. The SDK delivers login results to the callback
     * registered in loginToFB only when the hosting activity forwards its results to this manager,
     * which GetCallBackManager exposes.
     */
    private static CallbackManager m_callbackMgr = null;
    /**
     * Holds the LC string returned by the game server; it stays empty until a login reaches
     * CONNECTED, and the worker threads write it.
     */
    private String              m_lc                = "";
    private String              m_fbAppId           = "";
    /**
     * Filled together with m_errorMsg by the SDK login callbacks and the Graph failure branches
     * (a refused register sets the server's message alone), then read by DoWebSupporLoginFB to
     * report the failure to the server.
     */
    private String 				m_errorCode 		= "";
    private String 				m_errorMsg			= "";
    /**
     * Captured from the login response and sent with the register request, so registration depends
     * on the login request made just before it in the same flow.
     */
    private String				m_fbCookie 			= "";
    private String              m_fbFriends         = "";
	private JSONObject 			m_graphUser;
	private JSONObject			m_graphFriends;
    /**
     * ReqFriendsFromFB sets this to true and LoginToFB sets it to false; GetGraphUser checks it to
     * chain a friends request after a successful login.
     */
    private boolean             m_isReqFriends      = false;
    private boolean             m_isLogin           = false;
    private boolean             m_isfbLoginCancelled = false;
    private int                 mapIndex;
    private SparseArray<String> sparseArray;
    private int                 replay              = 5;
	
	/**
	 * Written on the caller's thread through SetFbConnectionState and also written directly by the
	 * worker threads, which bypasses that setter's log line. The workers store the LC before they
	 * set CONNECTED, so a caller that reads CONNECTED then reads that LC.
	 */
	private volatile FbConnectionState m_fbConnectionState;

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private boolean pendingPublishReauthorization = false;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    
	public String m_publishName = "";
	public String m_publishDesc= "";
	public String m_publishPic= "";
	public String m_publishLink = "";

	/**
	 * Only makes sure the shared CallbackManager exists; InitFacebook sets the activity, state and
	 * app id right after construction.
	 */
	public FacebookAdapter( Activity activity, Bundle savedInstanceState, String fbAppID) {
		if (m_callbackMgr == null) {
			m_callbackMgr = CallbackManager.Factory.create();
		}
	}
	
    public static CallbackManager GetCallBackManager() {
        return m_callbackMgr;
    }
	
	/**
	 * For example, FAILED becomes 2; any state without its own case, which is only INIT, becomes
	 * 0.
	 */
	public static int GetFBConnectState() {
		switch (g_fbLogin.GetFbConnectionState()) {
		case FACEBOOK_CONNECT_STATE_CONNECTED:
			return 3;
			
		case FACEBOOK_CONNECT_STATE_CONNECTING:
			return 1;
			
		case FACEBOOK_CONNECT_STATE_FAILED:
			return 2;

		default:
			return 0;
		}
	}

    /**
     * Returns the JSON text of the last friends response, or an empty string until one arrives.
     */
    public static String GetFacebookFriends() {
        LogMgr.LogDebug(LogTag, "C++ call GetFacebookFriends:" + g_fbLogin.GetFbFriends());
        return g_fbLogin.GetFbFriends();
    }

    public static String GetFacebookLc() {
        LogMgr.LogDebug(LogTag, "C++ call GetFacebookLc:" + g_fbLogin.GetLc());
        return g_fbLogin.GetLc();
    }

    /**
     * Reads the SDK's current token and returns an empty string when nobody is logged in.
     */
    public static String GetFbAccessToken() {
        LogMgr.LogDebug(LogTag, "C++ call GetFbAccessToken");
        if (AccessToken.getCurrentAccessToken() != null) {
            LogMgr.LogDebug(LogTag, "=>FbAccessToken available");
            return AccessToken.getCurrentAccessToken().getToken();
        }
        return "";
    }

    /**
     * Throws if no user graph has arrived yet, because getUserId dereferences m_graphUser.
     */
    public static String GetSelfFacebookID() {
        return g_fbLogin.getUserId();
    }

    public static void LoadNextFBData() {
        LogMgr.LogDebug(LogTag, "LoadNextFBData");
    }

	/**
	 * The flag is set before the request, so that if no token exists and a full login is needed,
	 * GetGraphUser still fetches friends afterwards.
	 */
	public static void ReqFriendsFromFB() {
		g_fbLogin.SetIsReqFriends(true);
		g_fbLogin.reqFriendsFromFB();
	}

    /**
     * Flushes straight after logging so the event is sent at once instead of waiting in the
     * logger's queue.
     */
    public static void SendFBEvent(final String eventName, final float valueToSum) {
        if (m_currentActivity == null)
            return;
        AppEventsLogger logger = AppEventsLogger.newLogger(m_currentActivity.getApplicationContext());
        logger.logEvent(eventName, valueToSum);
        logger.flush();
    }

    /**
     * The contentData argument is stored under the currency parameter. The bundle is built first
     * and simply discarded when no activity is set.
     */
    public static void SendFBPurchaseEvent(final String contentData, final String contentType, final String contentId, float num_items) {
    	Bundle parameters = new Bundle();
    	parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
    	parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
    	parameters.putFloat(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, num_items);
    	parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, contentData);
        if (m_currentActivity == null)
            return;
        AppEventsLogger logger = AppEventsLogger.newLogger(m_currentActivity.getApplicationContext());
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, parameters);
        logger.flush();
    }

    /**
     * Inverse of GetFBConnectState; any number outside 1 to 3, for example 7, resets the state to
     * INIT.
     */
    public static void SetFacebookConnectionState(int state) {
    	LogMgr.LogDebug(LogTag, String.format("SetFacebookConnectionState  " + "state: %d", state));
        FbConnectionState connectState = FbConnectionState.FACEBOOK_CONNECT_STATE_INIT;
		switch (state) {
		case 3:
			connectState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTED;
			break;
			
		case 2:
			connectState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
			break;
			
		case 1:
			connectState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTING;
			break;

		default:
			connectState = FbConnectionState.FACEBOOK_CONNECT_STATE_INIT;
			break;
		}
		g_fbLogin.SetFbConnectionState(connectState);
    }

    /**
     * Shows nothing when the platform cannot display link content; m_currentActivity must have
     * been set by InitFacebook.
     */
    public static void ShareLinkToFB(String quote, String link) {
        Log.d(LogTag, "ShareLinkToFB");
        FacebookDialogBase shareDialog = new ShareDialog(m_currentActivity);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(new ShareLinkContent.Builder().setQuote(quote).setContentUrl(Uri.parse(link)).build());
        }
    }
     
    /**
     * Only the first call has any effect, so a later call with another activity keeps the first
     * activity and app id.
     */
    public static void InitFacebook( Activity activity, Bundle savedInstanceState, String fbAppId ) {
    	if(g_fbLogin == null) {
        	LogMgr.LogDebug(LogTag, "InitFacebook");
    		g_fbLogin = new FacebookAdapter(activity, savedInstanceState, fbAppId);
    		g_fbLogin.SetCurrentActivity(activity);
    		g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_INIT);
    		g_fbLogin.SetFbAppId(fbAppId);
    		g_fbLogin.SetFbIsLogin(false);
    	}
    }
    
    /**
     * Sends the error code and message stored by the last failed login to the server through the
     * web support path, which runs asynchronously and updates the state later.
     */
    public static void DoWebSupporLoginFB() {
    	LogMgr.LogDebug(LogTag, "DoWebSupporLoginFB:");
    	
        String errorCode = g_fbLogin.GetErrorCode();
        String errorMsg = g_fbLogin.GetErrorMsg();
        
        LogMgr.LogDebug(LogTag, "DoWebSupporLoginFB errorCode:" + errorCode);
        LogMgr.LogDebug(LogTag, "DoWebSupporLoginFB errorMsg:" + errorMsg);
    	
    	g_fbLogin.DoFbloginFromWebSupport(errorCode, errorMsg);
    }
    
    public static void PublishToFacebook(String name, String desc, String pic, String link) {
    }
    
    /**
     * Clears the friends flag so that a plain login fetches only the user and the LC.
     */
    public static void LoginToFB() {
    	g_fbLogin.SetIsReqFriends(false);
		g_fbLogin.loginToFB();
    }
    
    /**
     * Resets the state only when an activity was set, which in practice means after InitFacebook.
     */
    public static void LogoutFromFB() {
    	if (g_fbLogin.GetCurrentActivity() != null) {
    		g_fbLogin.logoutFromFB();
    		g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_INIT);
    		g_fbLogin.SetFbIsLogin(false);
    	}
    }
         
	public Activity GetCurrentActivity() {
		return m_currentActivity;
	}

	public String GetErrorCode() {
		return m_errorCode;
	}
	
	public String GetErrorMsg() {
		return m_errorMsg;
	}
	
    
    public String GetFbAppId() { 
    	return m_fbAppId; 
    }
    
    public FbConnectionState GetFbConnectionState() {
        return m_fbConnectionState;
    }

    public String GetFbFriends() {
    	return m_fbFriends;
    }

    /**
     * A cancellation is reported only while m_isLogin is true; otherwise the result is always
     * false.
     */
    public boolean GetFbIsCancel() {
    	return (this.m_isLogin)?this.m_isfbLoginCancelled:false;
    }

    public boolean GetFbIsLogin() {
    	return m_isLogin;
    }
    
    /**
     * optString gives an empty string when the JSON has no "id" field.
     */
    public String getUserId() {
    	return m_graphUser.optString("id");
    }
    
	public String GetLc()
	{
		return m_lc;
	}

    public void SetCurrentActivity(Activity activity) {
        m_currentActivity = activity;
    }
    
	public void SetErrorCode( String code )
	{
		m_errorCode = code;
	}
	
	public void SetErrorMsg( String msg )
	{
		m_errorMsg = msg;
	}

    public void SetFbAppId(String fbAppId) {
        m_fbAppId = fbAppId;
    }
   
    public void SetFbConnectionState(FbConnectionState fbConnectionState) {
        m_fbConnectionState = fbConnectionState;
    	LogMgr.LogDebug(LogTag, "SetFbConnectionState:" + fbConnectionState);
    }
    
    public void SetFbIsCancel(boolean isCancel) {
    	this.m_isfbLoginCancelled = isCancel;
    }

    public void SetFbIsLogin(boolean isLogin) {
    	m_isLogin = isLogin;
    }

    public void SetIsReqFriends(boolean isReqFriend) {
    	m_isReqFriends = isReqFriend;
    }

    public void SetLc(String lc) {
        m_lc = lc;
    }

    /**
     * Logs out first if already logged in, marks the state CONNECTING, registers the result
     * callback and then starts the SDK login. The state stays CONNECTING until a callback or the
     * worker thread changes it.
     */
    public void loginToFB() {

        if (g_fbLogin.GetFbIsLogin()) {
            g_fbLogin.logoutFromFB();
            g_fbLogin.SetFbIsLogin(false);
        }
        g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTING);

        LoginManager.getInstance().registerCallback(m_callbackMgr, new FacebookCallback<LoginResult>() {

                @Override
                public void onCancel() {
                    Log.d("Facebook login", "Facebook login onCancel ");
                    LogMgr.LogDebug(LogTag, "Facebook login onCancel ");
                    // Marking FAILED with a client-defined code lets a later DoWebSupporLoginFB
                    // report the cancellation to the server.
                    g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED);
                    SetErrorCode("isCancelled(ClientDefine)");
                    SetErrorMsg("玩家取消(ClientDefine)");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d("Facebook login", "Facebook login onError getMessage: " + exception.getMessage());
                    Log.d("Facebook login", "Facebook login onError toString: " + exception.toString());
                    LogMgr.LogDebug(LogTag, "Facebook login onError getMessage: " + exception.getMessage());
                    LogMgr.LogDebug(LogTag, "Facebook login onError toString: " + exception.toString());
                    g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED);

                    SetErrorCode("FACEBOOK_CONNECT_STATE_FAILED(ClientDefine)");
                    SetErrorMsg(exception.getMessage());
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("Facebook login", "Facebook login onSuccess ");
                    LogMgr.LogDebug(LogTag, "session.isOpened()");
                    // Success here only starts the Graph user request; the state becomes CONNECTED
                    // only after the server returns an LC.
                    GetGraphUser();
                }
            });
             
        LoginManager.getInstance().logInWithReadPermissions(m_currentActivity, Arrays.asList("public_profile","user_friends"));
    }

    public void logoutFromFB() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResoult(int requestCode, int resultCode, Intent intent) {
    	Log.d("Facebook login", "onActivityResoult  " + String.format("requestCode: %d", requestCode));
    	LogMgr.LogDebug(LogTag, "onActivityResoult  " + String.format("requestCode: %d", requestCode));
    	LogMgr.LogDebug(LogTag, "onActivityResoult  " + String.format("resultCode: %d", resultCode));
    }

    /**
     * With a token, fetches friends directly. Without one, it runs a full login, and because
     * ReqFriendsFromFB set m_isReqFriends, GetGraphUser chains the friends request once the login
     * succeeds.
     */
    public void reqFriendsFromFB() {
        LogMgr.LogDebug(LogTag, "reqFriendsFromFB");
        if (AccessToken.getCurrentAccessToken() != null) {
            LogMgr.LogDebug(LogTag, "reqFriendsFromFB, token available");
            GetGraphFriends();
            return;
        }
        LogMgr.LogDebug(LogTag, "reqFriendsFromFB, doLoginToFB");
        g_fbLogin.loginToFB();
    }
    
	/**
	 * Extracts the text between the CDATA markers and then removes tags. For
	 * "<![CDATA[<b>Hi</b>]]>", the CDATA start is 1 plus the 8-character marker, giving 9; "]]" is
	 * at 18, so substring(9,18) is "<b>Hi</b>", and removing the tags leaves "Hi".
	 */
	private String dealTheMessage(String messageContent)
    {
		int index=-1,index2=-1;
		String tag;
		index = messageContent.indexOf("![CDATA[")+"![CDATA[".length();
		index2 = messageContent.indexOf("]]");
		if(index>-1&&index2>-1)
			messageContent = messageContent.substring(index,index2);
        index = messageContent.indexOf("<");
        index2 = messageContent.indexOf(">");
        
        // strip markup tags one by one
        while(index>-1&&index2>-1&&index2>index&&messageContent.length()>index2)
        {
        	tag = messageContent.substring(index, index2+1);
        	messageContent=messageContent.replace(tag, "");
        	index = messageContent.indexOf("<");
            index2 = messageContent.indexOf(">");
        }
		return messageContent;
    }
    
	/**
	 * A native method whose result fills the fourth slot of the login URL in the web support path.
	 */
	private native String GetLastFbAccount();

	/**
	 * Sends the cookie saved by the preceding login, with a 20-second connect timeout. Any
	 * exception returns "-101", the same code the login requests use for a local failure.
	 */
	private String GetFbHttpsRegister()
	{
		String registerReply = "";
		String urlString = GameConfig.GetInstance().FACEBOOK_REGISTER_URL;
		String referer = GameConfig.GetInstance().FACEBOOK_REGISTER_COUNT_URL;
         
		try {
			URL httpUrl = new URL(urlString);
			HttpsURLConnection conn = (HttpsURLConnection) httpUrl.openConnection();
			conn.addRequestProperty("Referer",referer);
			conn.setConnectTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Cookie",m_fbCookie);
			conn.connect();
			registerReply = ConnectHttps.GetReturnStringFromHttp(urlString, conn);

		} catch(Exception e) {
			return "-101";
		}
		return registerReply;
	}

	private static native void JavaCallCHaveFbFriendsReceived(String xmlFriendDatas);
	
    /**
     * Fills the six-slot URL template with the app id, Facebook id and token, leaving the last
     * three slots empty. This blocking network call runs only on the worker thread in
     * setUserDataAndReceiveLC, and it saves the response cookies for a possible register request.
     */
    private String GetLcWithFbHttpsLogin(String fbAppIdKey, String fbId, String fbTocken) {
        String loginReply = "";
        String urlString = String.format( DefaultConfig.GetInstance().FACEBOOK_LOGIN_URL,
      		fbAppIdKey,
      		fbId,
      		fbTocken,
      		"",
      		"",
      		""
        );
        
		try {	
			
	    	LogMgr.LogDebug(LogTag, "DoFbHttpsLogin");

			URL httpUrl = new URL(urlString);
			HttpsURLConnection conn = (HttpsURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			loginReply = ConnectHttps.GetReturnStringFromHttp("", conn);
	        m_fbCookie = ConnectHttps.getCookies(conn);
		} catch(Exception e) {
			return "-101";
		}
		return loginReply;
    }

    /**
     * Uses the same URL template with the id and token slots empty. The last three slots take the
     * native account value and the error code and message, which the caller has already
     * URL-encoded.
     */
    private String GetLcWithFbWebSupport(String fbAppIdKey, String errorCode, String errorMsg) {
        String loginReply = "";

        LogMgr.LogDebug(LogTag, "GetLcWithFbWebSupport errorCode: " + errorCode);
        String urlString = String.format( DefaultConfig.GetInstance().FACEBOOK_LOGIN_URL,
      		fbAppIdKey,
      		"",
      		"",
      		GetLastFbAccount(),
      		errorCode,
      		errorMsg
        );
		try
		{	
			
	    	LogMgr.LogDebug(LogTag, "DoFbHttpsLogin:" + urlString);

			URL httpUrl = new URL(urlString);
			HttpsURLConnection conn = (HttpsURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			loginReply = ConnectHttps.GetReturnStringFromHttp("", conn);
            m_fbCookie = ConnectHttps.getCookies(conn);

	    	LogMgr.LogDebug(LogTag, "GetLcWithFbWebSupport reLine: " + loginReply);
		}
		catch(Exception e)
		{
			return "-101";
		}
		return loginReply;
    }
    
	/**
	 * Requests the id, name and friends fields for the current token. When the response is null,
	 * the previous m_fbFriends text is kept and an error is recorded; native code is notified in
	 * both cases.
	 */
	private void GetGraphFriends() {
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

				@Override
				public void onCompleted(JSONObject json, GraphResponse response) {
					LogMgr.LogDebug(LogTag, "GetGraphFriends onComplete.");
					m_graphFriends = json;
					if (m_graphFriends != null) {
						LogMgr.LogDebug(LogTag, "FBJsonObj: " + m_graphFriends.toString());
						m_fbFriends = m_graphFriends.toString();
					} else {
						SetErrorCode("ANDROID FB ERROR(ClientDefine)");
						SetErrorMsg("ANDROID FB ERROR FRIENDS LIST IS NULL(ClientDefine)");
					}
					
					JavaCallCHaveFbFriendsReceived(m_fbFriends);	
				}
			}
		); 
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,friends");
		request.setParameters(parameters);
		request.executeAsync();
	}
	

	/**
	 * Runs asynchronously after SDK login success. It either starts the LC exchange, possibly
	 * followed by a friends request, or marks the login FAILED.
	 */
	private void GetGraphUser() {
		LogMgr.LogDebug(LogTag, "GetGraphUser.");
		GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

				@Override
				public void onCompleted(JSONObject json, GraphResponse response) {
					LogMgr.LogDebug(LogTag, "GetGraphUser onComplete.");
					m_graphUser = json;
					if (m_graphUser != null && m_fbAppId != null) {
						LogMgr.LogDebug(LogTag, "FBJsonObj: " + m_graphUser.toString());
						//set user data & GetNewLC
						setUserDataAndReceiveLC();
						if(g_fbLogin.m_isReqFriends) {
							GetGraphFriends();	
						}
					} else {
						SetErrorCode("ANDROID FB ERROR(ClientDefine)");
						SetErrorMsg("ANDROID FB ERROR GRAPHUSER IS NULL(ClientDefine)");
						g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED);
					}	
				}
			}
		).executeAsync();
	}
	

    /**
     * Runs on a new thread because the HTTPS calls block. The state is set to FAILED when the
     * token is missing or empty, or when the server's reply is a failure code.
     */
    private void setUserDataAndReceiveLC() {
        new Thread(new Runnable() {
                @Override
                public void run() {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken == null) {
                        LogMgr.LogDebug(LogTag, "Facebook AccessToken is null. User might not be logged in.");
                        m_fbConnectionState =  FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
                        return;
                    }

                    String fbTocken = accessToken.getToken();
                    if(fbTocken==null || fbTocken.isEmpty()) {
                        LogMgr.LogDebug(LogTag, "Facebook token is invalid or empty.");
                        m_fbConnectionState =  FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
                        return;
                    }
                    String fbId = m_graphUser.optString("id");                   
                    
					String loginReply = GetLcWithFbHttpsLogin(m_fbAppId, fbId, fbTocken);
					LogMgr.LogDebug(LogTag, "setUserDataAndReceiveLC lc:" + loginReply);
					
					// "0" means the server has no account for this user, so a register request is
					// sent and its reply is searched for an LC.
					if(loginReply.equals("0")) {
						LogMgr.LogDebug(LogTag, "User Haven't Register: "+loginReply);
		        		String registerReply= GetFbHttpsRegister();
		        		LogMgr.LogDebug(LogTag, "registerRequest: "+registerReply);
		        		// Each start index is the tag's position plus the tag length. For
		        		// "<LC>abc</LC>", indexLc is 4 and indexLc2 is 7, which gives "abc".
		        		int indexLc = registerReply.indexOf("<LC>")+"<LC>".length();
		        		int indexLc2 = registerReply.indexOf("</LC>");
		        		int indexMessage = registerReply.indexOf("<MESSAGE>") + "<MESSAGE>".length();
		        		int indexMessage2 = registerReply.indexOf("</MESSAGE>");
		        		
		        		if (indexLc > 0 && indexLc2 > 0) {
		        			String registerLc = registerReply.substring(indexLc, indexLc2);
			        		LogMgr.LogDebug(LogTag, "registerRequestLc: "+registerLc);
			        		m_lc = registerLc;	
			        		m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTED;		        			
							return;
		        		} else if (indexMessage > 0 && indexMessage2 > 0) {
							String message = registerReply.substring(indexMessage, indexMessage2);
							message = dealTheMessage(message);
							SetErrorMsg(message);
			        		m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
		        		} else {
			        		m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
		        		}
					} else if (loginReply.equals("-99") || loginReply.equals("-100") || loginReply.equals("-101")) {
						LogMgr.LogDebug(LogTag, "Facebook login onError lc: " + loginReply);
						m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
					} else {						
						SetLc(loginReply);
						m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTED;
					}
				}
            }).start();
    }
    
    /**
     * Encodes the error code and message before starting the thread so they can be placed in the
     * URL query; for example, a space becomes "+".
     */
    private void DoFbloginFromWebSupport(final String errorCode, final String errorMsg) {
		final String errorCodeEncode = URLEncoder.encode(errorCode);
		final String errorMsgEncode =  URLEncoder.encode(errorMsg);
		LogMgr.LogDebug(LogTag, "errorCode:" +  errorCode);
		LogMgr.LogDebug(LogTag, "errorMsg:" +  errorMsg);
		LogMgr.LogDebug(LogTag, "errorCodeEncode:" +  errorCodeEncode);
		LogMgr.LogDebug(LogTag, "errorMsgEncode:" +  errorMsgEncode);
		
        new Thread(new Runnable() {
                @Override
                public void run() {
					String lc = GetLcWithFbWebSupport(m_fbAppId, errorCodeEncode, errorMsgEncode);
					LogMgr.LogDebug(LogTag, "GetLcWithFbWebSupport lc:" + lc);
					
					// Unlike the normal login path, "0" has no special case here; every reply
					// except the three failure codes is stored as the LC.
					if (!lc.equals("-99") && !lc.equals("-100") && !lc.equals("-101")) {
						SetLc(lc);
						m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTED;
					} else {
						LogMgr.LogDebug(LogTag, "Facebook Support login onError lc: " + lc);
						m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
					}
				}
            }).start();
    }

    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
}
