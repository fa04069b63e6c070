/*
 * Supplies tab pages to a pager, choosing between two pairs of fragments with the
 * isGroupMainActivity flag. When the flag is set the pages are groups and join; otherwise they are
 * group info and members. FragmentStatePagerAdapter calls getItem whenever a page must be created
 * and uses getCount for the number of pages.
 */
package com.solriren.helperClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solriren.fragments.GroupInfoFragment;
import com.solriren.fragments.GroupMembersFragment;
import com.solriren.fragments.GroupsFragment;
import com.solriren.fragments.JoinFragment;

public class FragmentAdapterClass extends FragmentStatePagerAdapter {

    /**
     * Returned unchanged by getCount. Only positions 0 and 1 map to a fragment in getItem; any
     * other position returns null.
     */
    int TabCount;
    private boolean isGroupMainActivity;

    public FragmentAdapterClass(FragmentManager fragmentManager, int CountTabs,boolean isGroupMainActivity) {
        super(fragmentManager);
        this.isGroupMainActivity=isGroupMainActivity;
        this.TabCount = CountTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment tabFragment = null;
        switch (position) {
            case 0:
                //always create new instance of a fragment
                if(isGroupMainActivity)
                    tabFragment = new GroupsFragment();
                else
                    tabFragment = new GroupInfoFragment();
                break;
            case 1:
                if(isGroupMainActivity) {
                    tabFragment = new JoinFragment();
                }else{
                    tabFragment = new GroupMembersFragment();
                }
                break;

        }
        return tabFragment;
    }

    @Override
    public int getCount() {
        return TabCount;
    }
}
