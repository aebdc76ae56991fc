/*
 * Stand-in for androidx.credentials (androidx.credentials:credentials), as GoogleLoginController
 * calls it: only the members the code calls. See CredentialManager for what sign-in answers.
 */
package androidx.credentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A request for one of the credentials its options describe. */
public class GetCredentialRequest {

    private final List<CredentialOption> credentialOptions;

    private GetCredentialRequest(List<CredentialOption> credentialOptions) {
        if (credentialOptions == null || credentialOptions.isEmpty()) {
            throw new IllegalArgumentException("credentialOptions should not be empty");
        }
        this.credentialOptions = Collections.unmodifiableList(new ArrayList<>(credentialOptions));
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder() {
        }

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(options);
        }
    }
}
