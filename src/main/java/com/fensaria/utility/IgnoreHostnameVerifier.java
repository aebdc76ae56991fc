/*
 * Checks HTTPS hostnames by rejecting empty names and names in a fixed list, then passing any
 * others to the platform's default hostname verifier.
 */
package com.fensaria.utility;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class IgnoreHostnameVerifier implements HostnameVerifier{
    /**
     * 驗證呼叫api的伺服器網域在黑名單中，拒絕連接。
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{};

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // A null or empty hostname is rejected before any list lookup or certificate check.
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        List<String> hostNameList = Arrays.asList(VERIFY_HOST_NAME_ARRAY);
        // The default verifier runs only for names not in the list; the list match uses exact,
        // case-sensitive equality.
        return !hostNameList.contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
