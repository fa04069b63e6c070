package com.solriren.data.models;

/**
 * Holds the type and message of the server's reply to an offline sync.
 */
public class SyncOfflineResponse {

    private String type;
    private String message;

    public SyncOfflineResponse(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
