/*
 * Stand-in for androidx.credentials.exceptions.GetCredentialCancellationException
 * (androidx.credentials:credentials): the user cancelled the sign-in. The stand-in
 * CredentialManager reports it when no local test account is set (stub.google.*).
 */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {

    public GetCredentialCancellationException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
