/*
 * Stand-in for androidx.credentials.CredentialManagerImpl (androidx.credentials:credentials): what
 * CredentialManager.Companion.create gives. Its behaviour is told in CredentialManager's header.
 */
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

final class CredentialManagerImpl implements CredentialManager {

    private static final String TAG = "CredentialManager";

    CredentialManagerImpl(Context context) {
    }

    @Override
    public void getCredentialAsync(Context context,
                                   GetCredentialRequest request,
                                   CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            // As the real one: a call whose signal is already cancelled is dropped.
            Log.i(TAG, "getCredential: cancelled before it started");
            return;
        }
        GetGoogleIdOption googleIdOption = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) {
                googleIdOption = (GetGoogleIdOption) option;
            }
        }
        String id = System.getProperty("stub.google.id");
        String name = System.getProperty("stub.google.name");
        String token = System.getProperty("stub.google.token");
        boolean haveAccount = !isEmpty(id) || !isEmpty(name) || !isEmpty(token);
        if (googleIdOption == null || !haveAccount) {
            Log.i(TAG, "getCredential: no local test account (stub.google.*): cancelled");
            executor.execute(() -> callback.onError(new GetCredentialCancellationException(
                    "activity is cancelled by the user.")));
            return;
        }
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential(
                orDefault(id, "stub-google-id"),
                orDefault(token, "stub-google-token"),
                isEmpty(name) ? null : name,
                null, null, null, null);
        Log.i(TAG, "getCredential: local test account " + credential.getId()
                + " (" + credential.getDisplayName() + ") for " + googleIdOption.getServerClientId());
        GetCredentialResponse response = new GetCredentialResponse(credential);
        executor.execute(() -> callback.onResult(response));
    }

    @Override
    public void clearCredentialStateAsync(ClearCredentialStateRequest request,
                                          CancellationSignal cancellationSignal,
                                          Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            Log.i(TAG, "clearCredentialState: cancelled before it started");
            return;
        }
        Log.i(TAG, "clearCredentialState");
        executor.execute(() -> callback.onResult(null));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orDefault(String s, String fallback) {
        return isEmpty(s) ? fallback : s;
    }
}
