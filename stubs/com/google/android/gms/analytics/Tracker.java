// Stand-in for Google Analytics' Tracker: sends nothing, keeps the fields set on it and the last hit sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private Map<String, String> lastSent;

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        lastSent = new HashMap<>(fields);
        lastSent.putAll(params);
    }

    public Map<String, String> getLastSent() {
        return lastSent;
    }
}
