// Stand-in helper for the Facebook SDK stand-ins (not part of the SDK): the local test account
// that the stand-in login signs in, read from the system properties stub.facebook.*.
package com.facebook.internal;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account exists when stub.facebook.id or stub.facebook.token is set and not empty.
 * stub.facebook.id is the user id (the token when unset), stub.facebook.name the name (the id
 * when unset), stub.facebook.token the access token ("stub-facebook-token-" + id when unset),
 * and stub.facebook.friends the friends as "id:name,id:name" (a missing name repeats the id).
 */
public final class LocalTestAccount {
    public final String id;
    public final String name;
    public final String token;

    private LocalTestAccount(String id, String name, String token) {
        this.id = id;
        this.name = name;
        this.token = token;
    }

    /** The account from the system properties, or null when none is set. */
    public static LocalTestAccount fromSystemProperties() {
        String id = prop("stub.facebook.id");
        String name = prop("stub.facebook.name");
        String token = prop("stub.facebook.token");
        if (id == null && token == null) {
            return null;
        }
        if (id == null) {
            id = token;
        }
        if (token == null) {
            token = "stub-facebook-token-" + id;
        }
        return new LocalTestAccount(id, name == null ? id : name, token);
    }

    /** The name of the test account when userId is its id, else the user id itself. */
    public static String nameFor(String userId) {
        LocalTestAccount account = fromSystemProperties();
        return account != null && account.id.equals(userId) ? account.name : userId;
    }

    /** The friends from stub.facebook.friends as user objects {"id":..,"name":..}. */
    public static JSONArray friends() throws JSONException {
        JSONArray array = new JSONArray();
        String list = prop("stub.facebook.friends");
        if (list == null) {
            return array;
        }
        for (String entry : list.split(",")) {
            String item = entry.trim();
            if (item.isEmpty()) {
                continue;
            }
            int colon = item.indexOf(':');
            String friendId = colon < 0 ? item : item.substring(0, colon).trim();
            String friendName = colon < 0 ? item : item.substring(colon + 1).trim();
            array.put(new JSONObject().put("id", friendId).put("name", friendName));
        }
        return array;
    }

    /** A bundle's contents with sorted keys, for log lines. */
    public static String describe(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        List<String> keys = new ArrayList<>(bundle.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    private static String prop(String key) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
