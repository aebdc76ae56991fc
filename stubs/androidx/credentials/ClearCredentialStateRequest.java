/*
 * Stand-in for androidx.credentials (androidx.credentials:credentials), as GoogleLoginController
 * calls it: only the members the code calls. See CredentialManager for what sign-in answers.
 */
package androidx.credentials;

/** A request to forget the signed-in credential state (sign-out). */
public class ClearCredentialStateRequest {

    public ClearCredentialStateRequest() {
    }
}
