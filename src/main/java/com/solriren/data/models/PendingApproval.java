package com.solriren.data.models;

import java.io.Serializable;

/**
 * Serializable, so a list of pending requests can be passed whole between components.
 */
public class PendingApproval implements Serializable {

    private String full_name;
    private String picture_path;
    private String group_join_request_reference;

    public String getFull_name() {
        return full_name;
    }

    public String getPicture_path() {
        return picture_path;
    }

    public String getGroup_join_request_reference() {
        return group_join_request_reference;
    }
}
