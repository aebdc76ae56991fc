// Stand-in for the Facebook SDK's GraphResponse (not served by any registry here): the answer
// of a stand-in Graph request, an object or an error message.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;
    private final String error;

    GraphResponse(JSONObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{GraphResponse graphObject: " + graphObject + ", error: " + error + "}";
    }
}
