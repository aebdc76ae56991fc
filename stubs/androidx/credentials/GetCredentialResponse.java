/*
 * Stand-in for androidx.credentials (androidx.credentials:credentials), as GoogleLoginController
 * calls it: only the members the code calls. See CredentialManager for what sign-in answers.
 */
package androidx.credentials;

/** The answer to a GetCredentialRequest: the credential the user chose. */
public class GetCredentialResponse {

    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
