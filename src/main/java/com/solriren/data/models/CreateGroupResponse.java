/*
 * Event for a create-group request, built by Gson from the server reply or from an error object.
 */
package com.solriren.data.models;

public class CreateGroupResponse {

    private String type;
    private String message;

    public CreateGroupResponse(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
