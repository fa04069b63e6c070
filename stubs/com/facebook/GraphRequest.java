// Stand-in for the Facebook SDK's GraphRequest: compile-only shape; executeAsync sends nothing and never calls back.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
    }

    public void setParameters(Bundle parameters) {
    }

    public void setCallback(Callback callback) {
    }

    public void executeAsync() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
