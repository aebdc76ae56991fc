// Stand-in for the Facebook SDK's GraphRequest (not served by any registry here): "me" is
// answered from the local test account (stub.facebook.*) instead of the network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.internal.LocalTestAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The "me" request answers the token's user: the fields listed in the "fields" parameter among
 * id, name and friends (id and name when none is given). friends is
 * {"data":[{"id":..,"name":..}],"summary":{"total_count":n}} from stub.facebook.friends, empty
 * when that is unset. Without an access token the JSON is null and the response has an error.
 * executeAsync answers later on the main looper.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String error = null;
                if (accessToken == null) {
                    error = "An active access token must be used to query information about the current user.";
                } else {
                    try {
                        me = me();
                    } catch (JSONException e) {
                        error = e.getMessage();
                    }
                }
                GraphResponse response = new GraphResponse(me, error);
                Log.i("Facebook", "GraphRequest me fields=" + parameters.getString("fields")
                        + " -> " + response);
                if (callback != null) {
                    callback.onCompleted(me, response);
                }
            }
        });
    }

    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        Set<String> wanted = new HashSet<>(Arrays.asList(fields.replace(" ", "").split(",")));
        String userId = accessToken.getUserId();
        JSONObject me = new JSONObject();
        if (wanted.contains("id")) {
            me.put("id", userId);
        }
        if (wanted.contains("name")) {
            me.put("name", LocalTestAccount.nameFor(userId));
        }
        if (wanted.contains("friends")) {
            JSONArray friends = LocalTestAccount.friends();
            me.put("friends", new JSONObject().put("data", friends)
                    .put("summary", new JSONObject().put("total_count", friends.length())));
        }
        return me;
    }
}
