// Stand-in for Google Analytics' Tracker: there is no analytics service here, so it keeps and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
