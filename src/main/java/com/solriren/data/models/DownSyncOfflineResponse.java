/*
 * Extends SyncOfflineResponse with a list of ReadingHistory entries. The constructor passes only
 * type and message up to the parent, so history stays null until setHistory runs.
 */
package com.solriren.data.models;

import java.util.List;

public class DownSyncOfflineResponse extends SyncOfflineResponse {

    private List<ReadingHistory> history;

    public List<ReadingHistory> getHistory() {
        return history;
    }

    public void setHistory(List<ReadingHistory> history) {
        this.history = history;
    }

    public DownSyncOfflineResponse(String type, String message) {
        super(type, message);
    }
}
