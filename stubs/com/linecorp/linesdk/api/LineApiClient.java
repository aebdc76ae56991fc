// Stand-in for the LINE SDK's LineApiClient (not served by any registry here): the code only
// builds one, so it offers no calls.
package com.linecorp.linesdk.api;

public interface LineApiClient {
}
