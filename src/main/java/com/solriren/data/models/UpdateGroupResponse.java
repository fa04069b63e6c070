/*
 * Event for a group edit, chosen when a group reference is given.
 */
package com.solriren.data.models;

public class UpdateGroupResponse {

    private String type;
    private String message;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
