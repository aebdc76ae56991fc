/*
 * Signs a user in with a Google ID token through the androidx Credential Manager and hands the
 * result to native code. GoogleLogin moves to the UI thread, builds a request, and receives the
 * outcome on a single worker thread. There, handleSignIn extracts the token and calls the native
 * getGoogleLoginControlleraccessToken through s_instance. Before a login, Init must have stored
 * the activity and getInstance must have created s_instance. GoogleLoginOut clears credential
 * state using the manager created by the most recent GoogleLogin.
 */
package com.fensaria.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.CredentialManager;
import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginController {
	
	/**
	 * Static, so one activity is shared by every instance; it is null until Init is called.
	 */
	private static Activity m_activity;
	/**
	 * Read by handleSignIn to reach the native method, so it must be created before a sign-in
	 * result arrives.
	 */
	private static GoogleLoginController s_instance = null;
	/**
	 * Stays null until the first GoogleLogin. Each later login replaces it.
	 */
	private static CredentialManager credentialManager;
	/**
	 * Sent as the server client ID, which makes the returned ID token issued for that backend
	 * client.
	 */
	private static String GOOGLE_APP_ID="YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
	private static boolean oneTapStatus;
	// Runs the credential callbacks of every login and logout on one worker thread.
	private static final Executor s_callbackExecutor = Executors.newSingleThreadExecutor();

	public GoogleLoginController() 
	{

	}

	/**
	 * Stores the activity statically, so destroyInstance leaves it set.
	 */
	public void Init(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Drops only the singleton; the activity and credential manager remain, and the next
	 * getInstance builds a fresh object.
	 */
	public static void destroyInstance() {
		synchronized (GoogleLoginController.class) {
			s_instance = null;
		}
	}

	/**
	 * Takes the class lock on every call, which keeps creation and destroyInstance from
	 * overlapping.
	 */
	public static GoogleLoginController getInstance() {
		synchronized (GoogleLoginController.class) {
			if (s_instance == null) {
				s_instance = new GoogleLoginController();
			}
		}
		return s_instance;
	}

	public static void GoogleLogin() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Built from the application context rather than the activity. The activity is
				// passed separately at the request so the chooser UI can be shown.
				credentialManager = CredentialManager.Companion.create(m_activity.getApplicationContext());

				// Not filtering by authorized accounts offers every Google account on the device.
				// Auto-select lets a single eligible returning account sign in without a picker.
				GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
						.setFilterByAuthorizedAccounts(false)
						.setAutoSelectEnabled(true)
						.setServerClientId(GOOGLE_APP_ID)
						.build();

				GetCredentialRequest request = new GetCredentialRequest.Builder()
						.addCredentialOption(googleIdOption)
						.build();

				// Nothing here calls cancel, so the listener runs only if something else cancels
				// the signal.
				CancellationSignal cancellationSignal = new CancellationSignal();
				cancellationSignal.setOnCancelListener(() -> {
					if (oneTapStatus) {
						oneTapStatus = false;  // 只设置一次
					}
					Log.e("GoogleLog", "Preparing credentials with Google was cancelled.");
				});
				// Use Credential Manager to retrieve credential.
				CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback = new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
					@Override
					public void onError(@NonNull GetCredentialException e) {
						Log.e("GoogleLog", "Unexpected type of credential." + e);
						handleFailure(e);
					}
					@Override
					public void onResult(GetCredentialResponse getCredentialResponse) {
						handleSignIn(getCredentialResponse);
					}

				};
				// Callbacks run on s_callbackExecutor, so handleSignIn and handleFailure execute
				// off the UI thread.
				credentialManager.getCredentialAsync(
						m_activity,
						request,
						cancellationSignal,
						s_callbackExecutor,
						callback
				);
			}
		});
	}

	/**
	 * Only a CustomCredential whose type is the Google ID token type reaches native code. Every
	 * other credential type ends in a log line or nothing.
	 */
	public static void handleSignIn(GetCredentialResponse result) {
		// Handle the successfully returned credential.
		Credential credential = result.getCredential();
		if (credential instanceof PublicKeyCredential) {
			String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
		} else if (credential instanceof PasswordCredential) {
			String username = ((PasswordCredential) credential).getId();
			String password = ((PasswordCredential) credential).getPassword();
		} else if (credential instanceof CustomCredential) {
			if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
				// Parses the credential's data bundle into the Google token fields.
				GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
				String idToken = googleIdTokenCredential.getIdToken();
				try {
					// 创建一个 JSON 对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userId", googleIdTokenCredential.getId());
					jsonObject.put("displayName", googleIdTokenCredential.getDisplayName());
					jsonObject.put("imageUrl", googleIdTokenCredential.getProfilePictureUri());
					jsonObject.put("givenName", googleIdTokenCredential.getGivenName());
					jsonObject.put("familyName", googleIdTokenCredential.getFamilyName());
					jsonObject.put("phoneNumber", googleIdTokenCredential.getPhoneNumber());
					// 转换为 JSON 字符串并打印
					String jsonString = jsonObject.toString();
					// 打印 JSON 字符串
					Log.e("GoogleLog",jsonString);
					// Login type 0 is sent. The parameters named IDToken, UserName and AccessToken
					// receive the account id, the display name and the ID token, in that order.
					s_instance.getGoogleLoginControlleraccessToken(0,googleIdTokenCredential.getId(),googleIdTokenCredential.getDisplayName(),idToken);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("GoogleLog", "Unexpected type of credential");
			}
		} else {
			Log.e("GoogleLog", "Unexpected type of credential");
		}
	}
	@SuppressLint("RestrictedApi")
	private static void handleFailure(@NonNull GetCredentialException failure) {
		Logger logger = Logger.getLogger(Thread.currentThread().getStackTrace()[1].getClassName());
		Log.e("GoogleLog", "Error getting (or preparing) credential: " + failure);
	}

	//退出登录
	public  static void GoogleLoginOut()
	{
		ClearCredentialStateRequest request = new ClearCredentialStateRequest();

		CancellationSignal cancellationSignal = new CancellationSignal();
		cancellationSignal.setOnCancelListener(() -> {
			if (oneTapStatus) {
				oneTapStatus = false;  // 只设置一次
			}
			Log.e("GoogleLog", "Preparing credentials with Google was cancelled.");
		});
		if(credentialManager != null)
		{
			CredentialManagerCallback<Void, ClearCredentialException> callback = new CredentialManagerCallback<Void, ClearCredentialException>() {
				@Override
				public void onResult(Void result) {
					Log.e("GoogleLog", "google注销登录成功");
				}

				@Override
				public void onError(@NonNull ClearCredentialException e) {
					Log.e("GoogleLog", "注销出错" + e);
				}
			};
			credentialManager.clearCredentialStateAsync(
					request,
					cancellationSignal,
					s_callbackExecutor,
					callback
			);
		}
	}

	/**
	 * Implemented natively; called only from handleSignIn on the callback thread.
	 */
	private native void getGoogleLoginControlleraccessToken(int logintype,String IDToken,String UserName,String AccessToken);
}
