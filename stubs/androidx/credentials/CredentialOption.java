/*
 * Stand-in for androidx.credentials (androidx.credentials:credentials), as GoogleLoginController
 * calls it: only the members the code calls. See CredentialManager for what sign-in answers.
 */
package androidx.credentials;

/** One kind of credential that a GetCredentialRequest asks for. */
public abstract class CredentialOption {
}
