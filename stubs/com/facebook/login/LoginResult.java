// Stand-in for the Facebook SDK's LoginResult (not served by any registry here): what a
// successful stand-in login hands to onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + accessToken.getUserId() + "}";
    }
}
