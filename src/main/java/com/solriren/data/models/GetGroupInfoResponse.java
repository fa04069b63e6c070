/*
 * Event for a group-info request, parsed by Gson; field names are the reply's JSON keys.
 */
package com.solriren.data.models;

import java.util.List;

public class GetGroupInfoResponse {

    private GroupInfo group_info;
    private List<GroupMember> group_top_contributors;

    public GroupInfo getGroup_info() {
        return group_info;
    }

    public List<GroupMember> getGroup_top_contributors() {
        return group_top_contributors;
    }
}
