/*
 * Stand-in for androidx.credentials (androidx.credentials:credentials), as GoogleLoginController
 * calls it: only the members the code calls. See CredentialManager for what sign-in answers.
 */
package androidx.credentials;

import android.os.Bundle;

/** A passkey credential (the caller checks for it; this stand-in never answers one). */
public class PublicKeyCredential extends Credential {

    private final String authenticationResponseJson;

    public PublicKeyCredential(String authenticationResponseJson) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
