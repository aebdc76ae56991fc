/*
 * Sends form-encoded POST requests to game servers and reads each reply as Big5 text, joining its
 * lines with no separator. Errors never propagate: each request method returns a sentinel string
 * instead ("-101" for nickname registration, "-100" for the static helper, "" for the purchase
 * post). getCookies collects Set-Cookie headers from one connection, and the instance field
 * cookies carries such a string into igsPostAndGetFromServer, so it must be assigned before that
 * call. As an Activity, its onCreate only forwards to the superclass.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class ConnectHttps extends Activity {
    private String LogTag = "ConnectHttps";
    /**
     * Sent as the Cookie header by igsPostAndGetFromServer; nothing in this class assigns it, so
     * callers set it, for example from getCookies.
     */
    public String cookies;

    /** Called when the activity is first create. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /*
     * http 使用post 方式傳送 Nickname
     */
    public String GetHttpNicknameForRegister(String lc, String nickname, int avatarImgIdx) {

    	String returnStr = "";
        /* 取得註冊網址 */
        String nicknameRegisterUrl = GameConfig.GetInstance().NICKNAME_REGISTER_URL;

		/* 判断当前语系，英文时 URL 后方带 lang=EN */
        if(MultiLanguage.GetInstance().GetLanguage() == 0) {
            // Language 0 puts lang=EN before lc, e.g. lc "abc" gives NICKNAME_REGISTER_URL +
            // "&lang=EN&lc=abc"; any other language gives only "&lc=abc".
            nicknameRegisterUrl += "&lang=EN";
        }
        /* URL 後方添加 "&lc=" 參數 */
        nicknameRegisterUrl += "&lc=" + lc;

        /* 取得 Referer 網址 */
        String nicknameRegisterUrlRef  = GameConfig.GetInstance().NICKNAME_REFERER_URL;

        LogMgr.LogDebug(LogTag, "GetHttpNicknameForRegister-> : "+ nicknameRegisterUrlRef);
        try{
			/* 連線網路 */
            HttpURLConnection connection = (HttpURLConnection) new URL(nicknameRegisterUrl).openConnection();
        	connection.setConnectTimeout(20000);

            /* 設定相關連線參數 */
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // A 3xx reply is not followed to another location.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Referer", nicknameRegisterUrlRef);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        	
            connection.connect();

			/* 設定傳送資料內容 */
			DataOutputStream params = new DataOutputStream(connection.getOutputStream());
			// The nickname is URL-encoded as Big5 bytes to match the Big5 reading of the reply;
			// the avatar index goes out as plain decimal under the key f_nAvatraNo.
			String urlParameters = "f_strNickname=" + URLEncoder.encode(nickname,"Big5") + "&f_nAvatraNo=" + avatarImgIdx;
			params.writeBytes(urlParameters);
			params.flush();
			params.close();

            /* 取得回傳資料內容 */
        	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"Big5"));
        	String tempStr = "";

            while ((tempStr = reader.readLine()) != null) {
            	returnStr += tempStr;
            }

        	reader.close();
        } catch (Exception e) {
            Log.e(getClass().getName(), String.valueOf(e.getMessage()));
        	// Any failure, including a connect timeout after 20 seconds, discards text already
        	// read and returns "-101".
        	returnStr = "-101";
        }

		return returnStr; 
	}


	/**
	 * Writes params to a connection the caller has already set up (method, setDoOutput(true),
	 * headers) and reads its reply. params is turned into bytes with the platform default charset,
	 * while the reply is decoded as Big5.
	 */
	public static String GetReturnStringFromHttp(String params, HttpsURLConnection conn) {
		String _returnStringFromHttp = "";
		
		try {
	        /* 將資料轉成 Byte */
			byte[] _paramsData = params.getBytes();
	        
	        /* 設定傳送資料內容 */
	        OutputStream _paramsOStream = conn.getOutputStream();
	        _paramsOStream.write(_paramsData);
	        _paramsOStream.flush();
	        _paramsOStream.close();
	        
	        /* 取得回傳資料內容 */
	        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "Big5"));
		    String line = "";
		    while ((line = reader.readLine()) != null) {
		    	_returnStringFromHttp += line;
		    }
		    
		    reader.close();
		    
		} catch(Exception exception) {
			_returnStringFromHttp = "-100";
		}
		return _returnStringFromHttp;
	}

    /*
     * Get Cookies
     */
    public static String getCookies(HttpsURLConnection conn){
		/*取到所有的Cookie*/
		StringBuffer strCookies = new StringBuffer();

		// Walks header indexes upward until getHeaderField returns null; the name check skips
		// entries with a null key, such as the status line at index 0. Two Set-Cookie headers
		// "a=1" and "b=2" give "a=1;b=2;".
		for (int i = 0; ; i++) {
			String strHeaderValue = conn.getHeaderField(i);
			if (strHeaderValue == null) {
				break;
			}
			String strHeaderName = conn.getHeaderFieldKey(i);
			if (strHeaderName != null && strHeaderName.equalsIgnoreCase("set-cookie")){
				strCookies.append(strHeaderValue + ";");
			}
		}

		return strCookies.toString();
	}

    // Http Post方法
    public String igsPostAndGetFromServer(String myURL, String f_strSignedData, String f_strSignature, String f_strStartID, String f_strUserID) {
        String res = "";
        try{
            // 設定要傳送的資料內容
            String sendData = "f_strSignedData=" + f_strSignedData + "&f_strSignature=" + f_strSignature + "&f_strStartID=" + f_strStartID + "&f_strUserID=" + f_strUserID;

            // 連線網路
            URL url = new URL(myURL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // 設定相關連線參數
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(20000);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // 設定 post cookies
            conn.setRequestProperty("Cookie", cookies);

            conn.connect();

            // 設定傳送資料內容
            DataOutputStream params = new DataOutputStream(conn.getOutputStream());
            params.writeBytes(sendData);
            params.flush();
            params.close();

            // 取得回傳資料內容
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"Big5"));
            String tempStr = "";
            String result = "";
            while ((tempStr = reader.readLine()) != null) {
                result += tempStr;
            }
            reader.close();
            res = result;

        }catch(Exception e){
            // On any failure res stays "", which the caller receives in place of an exception.
            Log.e("$$$ iAP $$$", "iAP connect server error ");
        }
        return res;

    }

}
