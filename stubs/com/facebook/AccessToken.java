// Stand-in for the Facebook SDK's AccessToken (not served by any registry here): the current
// token is the local test account's after a stand-in login, and null after logOut.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
