// Stand-in for Google Mobile Ads' LoadAdError (not served by any registry here): the error of an
// ad load. The stand-in ads never fail to load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
