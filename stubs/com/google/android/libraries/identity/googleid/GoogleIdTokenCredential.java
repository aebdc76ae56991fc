/*
 * Stand-in for com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
 * (com.google.android.libraries.identity.googleid:googleid): a CustomCredential of type
 * TYPE_GOOGLE_ID_TOKEN_CREDENTIAL whose data bundle holds the account's fields under the
 * BUNDLE_KEY_* keys; createFrom(bundle) reads them back, as the caller unpacks the credential.
 */
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {

    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private static final String KEY = "com.google.android.libraries.identity.googleid.";
    static final String BUNDLE_KEY_ID = KEY + "BUNDLE_KEY_ID";
    static final String BUNDLE_KEY_ID_TOKEN = KEY + "BUNDLE_KEY_ID_TOKEN";
    static final String BUNDLE_KEY_DISPLAY_NAME = KEY + "BUNDLE_KEY_DISPLAY_NAME";
    static final String BUNDLE_KEY_FAMILY_NAME = KEY + "BUNDLE_KEY_FAMILY_NAME";
    static final String BUNDLE_KEY_GIVEN_NAME = KEY + "BUNDLE_KEY_GIVEN_NAME";
    static final String BUNDLE_KEY_PROFILE_PICTURE_URI = KEY + "BUNDLE_KEY_PROFILE_PICTURE_URI";
    static final String BUNDLE_KEY_PHONE_NUMBER = KEY + "BUNDLE_KEY_PHONE_NUMBER";

    private final String id;
    private final String idToken;
    private final String displayName;
    private final String familyName;
    private final String givenName;
    private final Uri profilePictureUri;
    private final String phoneNumber;

    public GoogleIdTokenCredential(String id, String idToken, String displayName, String familyName,
                                   String givenName, Uri profilePictureUri, String phoneNumber) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
                bundle(id, idToken, displayName, familyName, givenName, profilePictureUri, phoneNumber));
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id should not be empty");
        }
        if (idToken == null || idToken.isEmpty()) {
            throw new IllegalArgumentException("idToken should not be empty");
        }
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.profilePictureUri = profilePictureUri;
        this.phoneNumber = phoneNumber;
    }

    private static Bundle bundle(String id, String idToken, String displayName, String familyName,
                                 String givenName, Uri profilePictureUri, String phoneNumber) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_ID, id);
        b.putString(BUNDLE_KEY_ID_TOKEN, idToken);
        b.putString(BUNDLE_KEY_DISPLAY_NAME, displayName);
        b.putString(BUNDLE_KEY_FAMILY_NAME, familyName);
        b.putString(BUNDLE_KEY_GIVEN_NAME, givenName);
        b.putParcelable(BUNDLE_KEY_PROFILE_PICTURE_URI, profilePictureUri);
        b.putString(BUNDLE_KEY_PHONE_NUMBER, phoneNumber);
        return b;
    }

    /**
     * Reads a credential from a CustomCredential's data bundle. A bundle without id or ID token
     * is refused (the real one throws its GoogleIdTokenParsingException; here an unchecked
     * IllegalArgumentException, since the caller declares nothing).
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null) {
            throw new IllegalArgumentException("data should not be null");
        }
        return new GoogleIdTokenCredential(
                data.getString(BUNDLE_KEY_ID),
                data.getString(BUNDLE_KEY_ID_TOKEN),
                data.getString(BUNDLE_KEY_DISPLAY_NAME),
                data.getString(BUNDLE_KEY_FAMILY_NAME),
                data.getString(BUNDLE_KEY_GIVEN_NAME),
                data.getParcelable(BUNDLE_KEY_PROFILE_PICTURE_URI, Uri.class),
                data.getString(BUNDLE_KEY_PHONE_NUMBER));
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
