// Stand-in for Google Mobile Ads' FullScreenContentCallback (not served by any registry here):
// told when a full-screen ad is shown or dismissed; every method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
