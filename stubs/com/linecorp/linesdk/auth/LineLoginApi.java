// Stand-in for the LINE SDK's LineLoginApi (not served by any registry here): the login signs in
// the local test account of the stub.line.* system properties.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

/**
 * getLoginIntent gives the login screen's intent: action "com.linecorp.linesdk.LOGIN", extras
 * "channel_id" and "scopes" (the scope codes, comma-separated). getLoginResultFromIntent answers
 * from the test account, whatever result the screen returned: SUCCESS when stub.line.id or
 * stub.line.token is set (the id defaults to the token, the name to the id, the token to
 * "stub-line-token-" + id), else CANCEL.
 */
public final class LineLoginApi {
    private static final String TAG = "LINE";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId,
                                        LineAuthenticationParams params) {
        Intent intent = new Intent("com.linecorp.linesdk.LOGIN");
        intent.putExtra("channel_id", channelId);
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : params.getScopes()) {
            scopes.append(scopes.length() > 0 ? "," : "").append(scope);
        }
        intent.putExtra("scopes", scopes.toString());
        Log.i(TAG, "getLoginIntent channel=" + channelId + " scopes=" + scopes);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String id = prop("stub.line.id");
        String name = prop("stub.line.name");
        String token = prop("stub.line.token");
        if (id == null && token == null) {
            Log.i(TAG, "login cancelled");
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError("cancelled: no stub.line.id or stub.line.token"));
        }
        if (id == null) {
            id = token;
        }
        if (token == null) {
            token = "stub-line-token-" + id;
        }
        Log.i(TAG, "login success id=" + id);
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(id, name == null ? id : name),
                new LineCredential(new LineAccessToken(token)), new LineApiError(null));
    }

    private static String prop(String key) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
