package com.eltanor.sdk;

import java.io.IOException;

/**
 * Base64 編碼 (for devices without android.util.Base64)
 */
final class LegacyBase64 {

    /**
     * @param data 待編碼的數據
     * @return standard Base64 text, with "=" padding
     */
    static String encode(byte[] data) throws IOException {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
