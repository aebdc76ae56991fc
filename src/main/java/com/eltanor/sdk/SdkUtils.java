package com.eltanor.sdk;

import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具
 */
final class SdkUtils {

    /** 一些 Hex 符號 */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    
    /**
     * Base64 編碼
     * @param data 待編碼的數據
     * @return Base64 數據，原始的 Base64 數據中的 "=" 符號已移除
     */
    private static String base64Encode(byte[] data) {
        String sData = null;

        // Before API 8 there is no android.util.Base64, so LegacyBase64.encode is used and only its '=' padding is
        // removed. If LegacyBase64.encode throws IOException, the method returns null.
        do { // not a loop
            if (Build.VERSION.SDK_INT < 8) {
                try {
                    sData = LegacyBase64.encode(data).replace("=", "");
                } catch (IOException e) {
                }
            } else {
                // URL-safe alphabet with no line breaks and no padding. For example, 16 bytes give
                // 22 characters instead of 24.
                sData = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
        } while (false);

        return sData;
    }
    
    /**
     * 解析url參數
     * @param query 待解析
     * @return 參數表
     */
    static Map<String, String> parseUrlParams(String query) {
        String[] tokens;
        String[] pairs;
        String paramKey;
        String paramValue;
        Map<String, String> params = new HashMap<String, String>();
        
        pairs = query.split("&");
        for (String pair : pairs) {
            tokens = pair.split("=");
            if (2 != tokens.length) {
                continue;
            }
            paramKey = tokens[0];
            paramValue = tokens[1];
            params.put(paramKey, paramValue);
        }
        
        return params;
    }

    /**
     * 計算字串的 MD5 值
     * @param str 資料源
     * @return MD5 加密後的 16-進位字串
     */
    static String md5Hex(String str) {
        String md5Str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            
            byte[] digest = md5.digest();
            
            // Each byte becomes two lowercase hex digits, high nibble first, so 0xA7 becomes "a7"
            // and a 16-byte digest becomes 32 characters. The result stays "" if MD5 is
            // unavailable.
            final char[] cbuf = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                cbuf[i * 2 + 0] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                cbuf[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            md5Str = new String(cbuf);
        } catch (NoSuchAlgorithmException e) {
        }
        return md5Str;
    }
    
    /**
     * 轉換 16 進位字串為 Base64
     * @param hex 16 進位字串
     * @return Base64
     */
    static String hexToBase64(String hex) {
        // Input must have even length, because "0aff" is read in pairs as {0x0a, 0xff}. An odd
        // length makes charAt(i + 1) throw.
        int l = hex.length();
        byte[] data = new byte[l / 2];
        for (int i = 0; i < l; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return base64Encode(data);
    }
}
