/*
 * Event for leaving a group; type reads "error" on failure.
 */
package com.solriren.data.models;

public class LeaveGroupResponse {

    private String type;

    public String getType() {
        return type;
    }
}
