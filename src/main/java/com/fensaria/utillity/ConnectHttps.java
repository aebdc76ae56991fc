/*
 * An Activity that shows a layout and also sends HTTP(S) requests for login, registration,
 * nickname submission and signed-data posting, returning each response body as one string.
 * GetHttps saves the login response's Set-Cookie values in the public cookies field.
 * GetHttpsRegister and igsPostAndGetFromServer send that field back as the Cookie header, so login
 * has to run first for them to carry a session. The HTTPS methods each install a fresh
 * process-wide default TLS socket factory before connecting. Failures usually yield "-101", but
 * see each method for its own failure value.
 */
package com.fensaria.utillity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fensaria.mjstar31.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ConnectHttps extends Activity {
	/**
	 * Set-Cookie values from the last GetHttps call, each followed by ';'. The field is null until
	 * GetHttps runs.
	 */
	public String cookies;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_demo);
	}

	/**
	 * The app id, user id and token are appended to the query string without URL encoding. The
	 * result is the Big5 body, "-100" if reading failed, or "-101" if setup or connection threw.
	 */
	public String GetHttps(String _appId, String _userID,
			String _userAccessToken) {
		String returnString = null;
		String httpsUrl = null;
		httpsUrl = "https://members.portal.example/Webs/Facebook2/Member/receive_login.aspx?mode=1&app_id=" + _appId + "&uid="
				+ _userID + "&access_token=" + _userAccessToken;
		try {
			SSLContext sc;
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			// This replaces the default factory for every later HttpsURLConnection in the process,
			// not only this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			URL url = new URL(httpsUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			// Output is enabled because getReturnString writes the URL string as the request body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();		
			returnString = getReturnString(httpsUrl, conn);
			// Cookies are read after the body, so the response headers are already available. They
			// are stored even when getReturnString returned "-100".
			cookies = getCookies(conn);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
			returnString = "-101";
		}
		return returnString;
	}

	/**
	 * The register request sends the stored cookies and a fixed Referer. It returns the Big5 body,
	 * "-100" or "-101" in the same way as GetHttps.
	 */
	public String GetHttpsRegister() {
		String returnValue = null;
		String httpsRegister = "https://members.portal.example/Webs/Facebook2/Member/InGameRegister.aspx?mode=1&f_strExtend=forreg%3dMEMBER_REGISTER_GT_20120612_1X1_001_R";
		String httpsRegisterCount = "http://members.portal.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120612_1X1_001&t=HIT";
		try {
			SSLContext sc;
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			URL url = new URL(httpsRegister);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.addRequestProperty("Referer", httpsRegisterCount);
			conn.setConnectTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true); 
			conn.setRequestProperty("Cookie", cookies);
			conn.connect();
			returnValue = getReturnString(httpsRegister, conn);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
			returnValue = "-101";
		}
		return returnValue;
	}

	/**
	 * This is a plain-HTTP-style connection with no TLS factory setup. It POSTs the nickname and
	 * avatar number as a form and returns the joined Big5 body, or "-101" on any exception.
	 */
	public String GetHttpNicknameForRegister(String lc,String strNickName,int avatarNo) {
		String returnValue = "";
		String httpNicknameForRegister = "https://apply.portal.example/Games/client/Apply/index.aspx?mode=1&lc="+lc;
		try {
			String httpNicknameForRegisterReferer = "http://apply.portal.example";
			URL url = new URL(httpNicknameForRegister);
			HttpURLConnection conn = null;
			BufferedReader in = null;
			conn = (HttpURLConnection) url.openConnection();		
			
			conn.setConnectTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply's own body is what gets read and
			// returned.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Referer", httpNicknameForRegisterReferer);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The nickname is percent-encoded as Big5 bytes, and a space becomes "+". The avatar
			// number is sent as plain decimal.
			String urlParameters = "f_strNickname=" + URLEncoder.encode(strNickName, "Big5") +
									"&f_nAvatraNo=" + avatarNo;
			// writeBytes keeps only the low byte of each char, which is fine here because the
			// encoded parameters are ASCII.
			out.writeBytes(urlParameters); 
			out.flush();  // 輸出給伺服器  
			out.close();
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "Big5"));
			String reLine = "";
			String inputLine;
			// readLine drops line terminators, so lines are joined with no separator; a body of
			// "a\nb" yields "ab".
			while ((inputLine = in.readLine()) != null) {
				reLine += inputLine;
			}
			in.close();
			returnValue = reLine;
		} catch (Exception e) {
			Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
			returnValue = "-101";
		}
		return returnValue;
	}
	/**
	 * The URL string's bytes in the platform default charset are written as the request body, then
	 * the response is read as Big5. The method returns the joined lines, or "-100" if any step
	 * throws.
	 */
	private String getReturnString(String httpsUrl, HttpsURLConnection conn) {
		String returnValue = "";

		BufferedReader in = null;
		try {
			byte[] entitydata = httpsUrl.getBytes();
			OutputStream outStream = conn.getOutputStream();
			outStream.write(entitydata);
			outStream.flush();
			outStream.close();
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "Big5"));
			String reLine = "";
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				reLine += inputLine;
			}
			Log.d("TestHttps", "TestHttps: ShowReturn: reLine: " + reLine);
			returnValue = reLine;
			in.close();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
			returnValue = "-100";
		}
		return returnValue;
	}
	/**
	 * The method walks header fields by index until getHeaderField returns null. Index 0 (the
	 * status line) has a null key and is skipped by the null check. For two headers "a=1; Path=/"
	 * and "b=2" it returns "a=1; Path=/;b=2;".
	 */
	public static String getCookies(HttpsURLConnection connection) {
		String headerValue;
		StringBuffer cookie = new StringBuffer();
		for (int i = 0; (headerValue = connection.getHeaderField(i)) != null; i++) {
			String headerKey = connection.getHeaderFieldKey(i);
			if (headerKey != null && headerKey.equalsIgnoreCase("set-cookie")) {
				cookie.append(headerValue + ";");
			}
		}
		return cookie.toString();
	}
	// 與伺服器連線取得資料
	public String igsPostAndGetFromServer(String strUrl, String strData,
			String strSignature, String strStartID, String strUserID) {
		String returnValue = "";
		try {
			// The values are joined into the form body as given, with no URL encoding.
			String urlParameters = "f_strSignedData=" + strData
					+ "&f_strSignature=" + strSignature + "&f_strStartID="
					+ strStartID + "&f_strUserID=" + strUserID;
			SSLContext sc;
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			URL url = new URL(strUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true); 
			conn.setRequestProperty("Cookie", cookies);
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(urlParameters); 
			out.flush();  // 輸出給伺服器  
			out.close();
			BufferedReader in = null;
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "Big5"));
			String reLine = "";
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				reLine += inputLine;
			}
			
			in.close();
			returnValue = reLine;
		} catch (Exception e) {
			
			// Unlike the other request methods, a failure here only logs and returns the empty
			// string.
			Log.e("$$$ iAP $$$", "iAP connect server error ");
		}
		return returnValue;
	}
}
