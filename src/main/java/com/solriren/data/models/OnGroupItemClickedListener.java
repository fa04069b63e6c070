/*
 * Click and long-click callbacks for a Group, each with an isMy flag.
 */
package com.solriren.data.models;

public interface OnGroupItemClickedListener {
    public void onGroupClicked(Group group, boolean isMy);
    public void onGroupLongClicked(Group group, boolean isMy);
}
