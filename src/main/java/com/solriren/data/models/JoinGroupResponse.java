/*
 * Event for a join request; a failure carries the error text.
 */
package com.solriren.data.models;

public class JoinGroupResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
