/*
 * Stand-in for androidx.credentials (androidx.credentials:credentials), as GoogleLoginController
 * calls it: only the members the code calls. See CredentialManager for what sign-in answers.
 */
package androidx.credentials;

import android.os.Bundle;

/** A credential of a type that a provider defines (such as Google's ID token credential). */
public class CustomCredential extends Credential {

    public CustomCredential(String type, Bundle data) {
        super(type, data);
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("type should not be empty");
        }
    }
}
