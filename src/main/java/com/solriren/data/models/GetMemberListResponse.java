/*
 * Carries a status type and message, a list of GroupMember entries, a list of PendingApproval
 * entries and a member limit kept as a String. The constructor fills only type, message and
 * members. As a result, pending_approval starts null and total_allowed_members_in_group keeps its
 * default until set.
 */
package com.solriren.data.models;

import java.util.List;

public class GetMemberListResponse {

    private String type;
    private String message;
    private List<GroupMember> group_member;
    private List<PendingApproval> pending_approval;
    /**
     * Defaults to the string "0" rather than null, so parsing an unset value yields zero.
     */
    private String total_allowed_members_in_group = "0";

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

    /**
     * The accessor pair uses the plural name group_members, while the field is the singular
     * group_member.
     */
    public List<GroupMember> getGroup_members() {
        return group_member;
    }

    public void setGroup_members(List<GroupMember> group_members) {
        this.group_member = group_members;
    }

    public GetMemberListResponse(String type, String message, List<GroupMember> group_members) {
        this.type = type;
        this.message = message;
        this.group_member = group_members;
    }

    public List<PendingApproval> getPending_approval() {
        return pending_approval;
    }

    public void setPending_approval(List<PendingApproval> pending_approval) {
        this.pending_approval = pending_approval;
    }

    public String getTotal_allowed_members_in_group() {
        return total_allowed_members_in_group;
    }

    public void setTotal_allowed_members_in_group(String total_allowed_members_in_group) {
        this.total_allowed_members_in_group = total_allowed_members_in_group;
    }

}
