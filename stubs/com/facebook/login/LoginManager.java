// Stand-in for the Facebook SDK's LoginManager (not served by any registry here): signs in the
// local test account of the stub.facebook.* system properties.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.LocalTestAccount;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A login starts the login screen for result: an intent with action "com.facebook.login" and the
 * asked permissions in the extra "permissions", request code 0xface (64206). Its outcome reaches
 * the callback given to registerCallback only when the host activity forwards that result to
 * CallbackManager.onActivityResult, as with the real SDK. RESULT_OK signs in the test account
 * (the current AccessToken is set, then onSuccess); any other result code, or no account set,
 * gives onCancel.
 */
public class LoginManager {
    private static final String TAG = "Facebook";
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        Log.i(TAG, "logIn permissions=" + permissions);
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliver(int resultCode, FacebookCallback<LoginResult> callback) {
        LocalTestAccount account = resultCode == Activity.RESULT_OK
                ? LocalTestAccount.fromSystemProperties() : null;
        if (account == null) {
            Log.i(TAG, "login cancelled");
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(account.token, account.id);
        AccessToken.setCurrentAccessToken(token);
        Log.i(TAG, "login success id=" + account.id);
        callback.onSuccess(new LoginResult(token));
    }
}
