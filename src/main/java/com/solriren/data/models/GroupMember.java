/*
 * Represents one group member as Strings: user id, full name, picture path, an admin marker, a
 * contributions count and a join-request reference. The class implements Serializable so it can be
 * passed in serialized form. It is also the argument type of the callbacks in
 * OnMemberItemClickedListener.
 */
package com.solriren.data.models;

import java.io.Serializable;

public class GroupMember implements Serializable {

    private String user_id;
    private String full_name;
    private String picture_path;
    /**
     * A String, not a boolean; the code defines no accepted values, so callers decide what marks
     * an admin.
     */
    private String is_admin;
    /**
     * The count is kept as text and parsed by callers.
     */
    private String total_contributions;
    /**
     * Not set by the constructor; it stays null until setGroup_join_request_reference runs.
     */
    private String group_join_request_reference;

    public GroupMember(String user_id, String full_name, String picture_path, String is_admin, String total_contributions) {
        this.user_id = user_id;
        this.full_name = full_name;
        this.picture_path = picture_path;
        this.is_admin = is_admin;
        this.total_contributions = total_contributions;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPicture_path() {
        return picture_path;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    public String getTotal_contributions() {
        return total_contributions;
    }

    public void setTotal_contributions(String total_contributions) {
        this.total_contributions = total_contributions;
    }

    public String getGroup_join_request_reference() {
        return group_join_request_reference;
    }

    public void setGroup_join_request_reference(String group_join_request_reference) {
        this.group_join_request_reference = group_join_request_reference;
    }
}
