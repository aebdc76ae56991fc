// Stand-in for Play services' legacy InstanceID (not served by any registry here): the token is
// stub.gcm.token, or else one made from the app's package, the sender and the scope, the same on
// every run.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String token = System.getProperty("stub.gcm.token");
        if (token != null) {
            return token;
        }
        String seed = packageName + "|" + authorizedEntity + "|" + scope;
        return "stub-gcm-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
