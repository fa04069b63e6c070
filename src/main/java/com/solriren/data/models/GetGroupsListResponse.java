/*
 * Holds a status type and message together with two separate lists of Group, my_groups and
 * joined_groups. The single constructor sets all four fields. The lists are stored by reference,
 * so later changes to a passed list show through the getters.
 */
package com.solriren.data.models;

import java.util.List;

public class GetGroupsListResponse {

    private String type;
    private String message;
    /**
     * Null if the constructor is given null; there is no empty default.
     */
    private List<Group> my_groups;
    private List<Group> joined_groups;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Group> getMy_groups() {
        return my_groups;
    }

    public void setMy_groups(List<Group> my_groups) {
        this.my_groups = my_groups;
    }

    public List<Group> getJoined_groups() {
        return joined_groups;
    }

    public void setJoined_groups(List<Group> joined_groups) {
        this.joined_groups = joined_groups;
    }

    public GetGroupsListResponse(String type, String message, List<Group> my_groups, List<Group> joined_groups) {
        this.type = type;
        this.message = message;
        this.my_groups = my_groups;
        this.joined_groups = joined_groups;
    }
}
