/*
 * Stand-in for androidx.credentials.exceptions.GetCredentialException
 * (androidx.credentials:credentials): the error a getCredential call reports.
 */
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {

    protected GetCredentialException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
