// Stand-in for the Facebook SDK's GraphResponse: compile-only shape; the stand-in never makes one.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private GraphResponse() {
    }

    public JSONObject getJSONObject() {
        return null;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return null;
    }

    public enum PagingDirection {
        NEXT
    }
}
