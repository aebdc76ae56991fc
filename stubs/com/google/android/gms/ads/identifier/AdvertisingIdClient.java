// Stand-in for Play services' AdvertisingIdClient (not served by any registry here): the
// advertising id is stub.ads.advertisingId, by default the all-zero id Play gives a user who opted
// out, and limit-ad-tracking is off.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.j_2;
import com.google.android.gms.common.k_2;

import java.io.IOException;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** j_2: Play services not available; k_2: Play services repairable. Neither is thrown here. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, j_2, k_2 {
        return new Info(System.getProperty("stub.ads.advertisingId",
                "00000000-0000-0000-0000-000000000000"), false);
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
