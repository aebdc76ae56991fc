/*
 * Stand-in for androidx.credentials.CredentialManager (androidx.credentials:credentials), as
 * GoogleLoginController calls it: CredentialManager.Companion.create(context),
 * getCredentialAsync and clearCredentialStateAsync.
 *
 * Sign-in answers with one local test account taken from the system properties
 * stub.google.id, stub.google.name and stub.google.token: the callback's onResult gets a
 * GetCredentialResponse whose credential is a GoogleIdTokenCredential (a CustomCredential of type
 * GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, its fields in the data bundle) with that
 * id, display name and ID token. With none of the three set, onError gets a
 * GetCredentialCancellationException, as when the user closes the account picker.
 * clearCredentialStateAsync always answers onResult(null). Callbacks run on the given executor.
 */
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

public interface CredentialManager {

    /** The Kotlin companion object: CredentialManager.Companion.create(context). */
    Companion Companion = new Companion();

    final class Companion {
        private Companion() {
        }

        public CredentialManager create(Context context) {
            return new CredentialManagerImpl(context);
        }
    }

    void getCredentialAsync(Context context,
                            GetCredentialRequest request,
                            CancellationSignal cancellationSignal,
                            Executor executor,
                            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback);

    void clearCredentialStateAsync(ClearCredentialStateRequest request,
                                   CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<Void, ClearCredentialException> callback);
}
