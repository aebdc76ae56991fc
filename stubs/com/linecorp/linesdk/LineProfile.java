// Stand-in for the LINE SDK's LineProfile (not served by any registry here): the signed-in
// user's id and display name.
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "LineProfile{userId='" + userId + "', displayName='" + displayName + "'}";
    }
}
