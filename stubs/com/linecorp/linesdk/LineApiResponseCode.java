// Stand-in for the LINE SDK's LineApiResponseCode (not served by any registry here).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    AUTHENTICATION_AGENT_ERROR
}
