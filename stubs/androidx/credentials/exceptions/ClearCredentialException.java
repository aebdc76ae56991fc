/*
 * Stand-in for androidx.credentials.exceptions.ClearCredentialException
 * (androidx.credentials:credentials): the error a clearCredentialState call reports (the
 * stand-in CredentialManager never reports one).
 */
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {

    protected ClearCredentialException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
