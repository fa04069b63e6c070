/*
 * Callbacks for removing a GroupMember or transferring ownership to one.
 */
package com.solriren.data.models;

public interface OnMemberItemClickedListener {

    public void onRemoveMemberClicked(GroupMember groupMember);
    public void onTransferOwnershipClicked(GroupMember groupMember);

}
