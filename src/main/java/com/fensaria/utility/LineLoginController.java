/*
 * Runs a LINE Login flow from an Android activity and reports the outcome to native code. One
 * shared controller comes from getInstance, and Init must store the activity before
 * DoLineLoginAppToApp builds the API client and launches the login screen. The host activity must
 * forward its result to OnActivityResult. That method decodes the result, keeps the credential and
 * profile on success, and passes the access token or an error name and data to the native
 * callback.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

public class LineLoginController {

	/**
	 * OnActivityResult rejects results carrying any other request code.
	 */
	private static final int REQUEST_CODE = 601;
	private static LineLoginController s_instance;
	private static LineApiClient lineApiClient;
	private LineProfile profile;
	private LineCredential credential;

	public String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";

	/**
	 * Creates the controller lazily under the class lock, so concurrent callers receive the same
	 * object.
	 */
	public static LineLoginController getInstance() {
		synchronized (LineLoginController.class) {
			if (s_instance == null) {
				s_instance = new LineLoginController();
			}

			return s_instance;
		}
	}

	/**
	 * The next getInstance call then builds a fresh controller with no activity, credential or
	 * profile.
	 */
	public static void destroyInstance() {
		synchronized (LineLoginController.class) {
			s_instance = null;
		}
	}

	private Activity m_activity = null;
	/**
	 * Must run before DoLineLoginAppToApp, which dereferences the stored activity.
	 */
	public void Init(final Activity activity){
		m_activity = activity;

	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			Log.e("ERROR", "Unsupported Request");
			return;
		}

		final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
		String errorCodeName;

		// Turns the response code into the name sent to native code as the error code.
		switch (result.getResponseCode()) {
			case SUCCESS:
				errorCodeName = "SUCCESS";
				break;
			case CANCEL:
				errorCodeName = "CANCEL";
				break;
			case SERVER_ERROR:
				errorCodeName = "SERVER_ERROR";
				break;
			case NETWORK_ERROR:
				errorCodeName = "NETWORK_ERROR";
				break;
			case INTERNAL_ERROR:
				errorCodeName = "INTERNAL_ERROR";
				break;
			case AUTHENTICATION_AGENT_ERROR:
				errorCodeName = "AUTHENTICATION_AGENT_ERROR";
				break;
			default:
				errorCodeName = "responseCode";
				break;
		}

		// On success the error arguments are empty strings, and on failure the token is empty.
		switch (result.getResponseCode()) {
			case SUCCESS:
				credential = result.getLineCredential();
				profile = result.getLineProfile();
				getLineLoginaccessToken(true, result.getLineCredential().getAccessToken().getTokenString(), "", "");
				Log.e("SUCCESS", "LINE Login SUCCESS by user!!");
				return;
			case CANCEL:
				getLineLoginaccessToken(false, "", errorCodeName, result.getErrorData().toString());
				Log.e("ERROR", result.getErrorData().toString());
				Log.e("ERROR", "LINE Login Canceled by user!!");
				return;
			default:
				getLineLoginaccessToken(false, "", errorCodeName, result.getErrorData().toString());
				Log.e("ERROR", result.getErrorData().toString());
				Log.e("ERROR", "Login FAILED!");
				break;
		}
	}

	public void DoLineLoginAppToApp(String CHANNEL_ID) {
		this.CHANNEL_ID = CHANNEL_ID;
		lineApiClient = new LineApiClientBuilder(m_activity.getApplicationContext(), CHANNEL_ID).build();

		try{
			Intent loginIntent = LineLoginApi.getLoginIntent(m_activity.getApplicationContext(), CHANNEL_ID, new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());
			m_activity.startActivityForResult(loginIntent, REQUEST_CODE);
		} catch (Exception e) {
			e.toString();
			// Launch failures are logged, and native code receives no callback.
			Log.e("ERROR", e.toString());
		}
	}

	// native method
	native private void getLineLoginaccessToken(boolean isSuccess, String token, String errorCode, String errorData);


}
