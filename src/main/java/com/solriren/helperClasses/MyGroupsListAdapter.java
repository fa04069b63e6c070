/*
 * A section for the sectioned RecyclerView adapter library that lists groups with a title, a
 * member count, a picture, an optional join button and a star. The constructor picks the mode:
 * with no header and explicit flags, with the friends header for join or plain lists, or with the
 * my-groups header and isMyGroups set. In join mode the button shows the joined state for "1" and
 * pending for "2"; for any other value it sends a join request through the listener and marks the
 * group "2" in the list. Outside join mode, tapping a row reports a click and a long press reports
 * a long click. Every bound holder is marked not recyclable, so rows keep the views and listeners
 * set on them.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.models.Group;
import com.solriren.data.models.OnGroupItemClickedListener;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class MyGroupsListAdapter extends StatelessSection {

    /**
     * May be null, which getContentItemsTotal counts as zero rows.
     */
    private final List<Group> mValues;
    private final OnGroupItemClickedListener mListener;
    private Context c;
    /**
     * When true, rows show the join button and plain row taps are not reported.
     */
    private boolean isJoinList;
    /**
     * Passed through to every listener call, and makes rows show the star.
     */
    private boolean isMyGroups;

    public MyGroupsListAdapter(Context c, List<Group> items, OnGroupItemClickedListener listener, boolean isJoinList, boolean isMyGroups) {
        // Item layout only, so this section has no header.
        super(R.layout.groups_list_item);
        mValues = items;
        mListener = listener;
        this.isJoinList = isJoinList;
        this.isMyGroups = isMyGroups;
        this.c = c;
    }

    public MyGroupsListAdapter(Context c, List<Group> items, OnGroupItemClickedListener listener, boolean isJoinList) {
        // Header plus item layouts; setHasHeader makes the library draw the friends header above
        // the rows.
        super(R.layout.friends_group_header, R.layout.groups_list_item);
        setHasHeader(true);
        mValues = items;
        mListener = listener;
        this.isJoinList = isJoinList;
        this.isMyGroups = false;
        this.c = c;
    }

    public MyGroupsListAdapter(Context c, List<Group> items, OnGroupItemClickedListener listener) {
        super(R.layout.header_my_groups, R.layout.groups_list_item);
        setHasHeader(true);
        mValues = items;
        mListener = listener;
        this.isJoinList = false;
        this.isMyGroups = true;
        this.c = c;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as an empty section rather than failing.
        return mValues != null ? mValues.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myholder = (ViewHolder) holder;
        myholder.mItem = mValues.get(position);
        myholder.title.setText(mValues.get(position).getGroup_title());
        // The count is a string, so only exactly "1" takes the singular, e.g. "1" gives "1 person"
        // and "5" gives "5 people", with the words taken from the string resources.
        if (mValues.get(position).getTotal_members().equalsIgnoreCase("1"))
            myholder.mContentView.setText(mValues.get(position).getTotal_members() + " " + c.getString(R.string.person));
        else
            myholder.mContentView.setText(mValues.get(position).getTotal_members() + " " + c.getString(R.string.people));

        // A null or empty path loads a null path, so only the placeholder is set.
        if (mValues.get(position).getPicture_path() != null && !mValues.get(position).getPicture_path().equalsIgnoreCase(""))
            Picasso.with(c).load(mValues.get(position).getPicture_path()).placeholder(R.drawable.ic_round_image_place).fit().error(R.drawable.ic_round_image_place).into(myholder.ivImage);
        else
            Picasso.with(c).load((String) null).placeholder(R.drawable.ic_round_image_place).into(myholder.ivImage);

        if (isJoinList) {
            myholder.join.setVisibility(View.VISIBLE);
            // A null joined value leaves the button as the layout made it, with no listener
            // attached.
            if (mValues.get(position).getGroup_already_joined() != null) {
                if (mValues.get(position).getGroup_already_joined().equalsIgnoreCase("1")) {
                    myholder.join.setBackgroundResource(R.drawable.rounded_corners_tealed);
                    myholder.join.setTextColor(ContextCompat.getColor(c, R.color.white));
                    myholder.join.setPadding(10, 10, 10, 10);
                    myholder.join.setText(c.getString(R.string.joined));
                    myholder.join.setClickable(false);
                } else if (mValues.get(position).getGroup_already_joined().equalsIgnoreCase("2")) {
                    myholder.join.setBackgroundResource(R.drawable.rounded_corners_yellow);
                    myholder.join.setTextColor(ContextCompat.getColor(c, R.color.white));
                    myholder.join.setPadding(10, 10, 10, 10);
                    myholder.join.setText(c.getString(R.string.pending_approval));
                    myholder.join.setClickable(false);
                } else {
                    // Any value other than "1" or "2", such as "0", leaves the button clickable to
                    // request joining.
                    myholder.join.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button switches to the pending look at once, without waiting for
                            // the listener's outcome.
                            myholder.join.setBackgroundResource(R.drawable.rounded_corners_yellow);
                            myholder.join.setTextColor(ContextCompat.getColor(c, R.color.white));
                            myholder.join.setPadding(10, 10, 10, 10);
                            myholder.join.setText(c.getString(R.string.pending_approval));
                            myholder.join.setClickable(false);
                            mListener.onGroupClicked(myholder.mItem, isMyGroups);
                            // Stops this holder, with its changed look, from being reused for
                            // another group.
                            myholder.setIsRecyclable(false);
                            // Updating the model keeps the pending state if this row is bound
                            // again, because the "2" branch then applies.
                            mValues.get(position).setGroup_already_joined("2");
                        }
                    });
                }
            }
        }

        // Only ever set visible here, since the flag is fixed for the section's lifetime.
        if (isMyGroups) {
            myholder.ivStar.setVisibility(View.VISIBLE);
        }

        // In join mode, a plain row tap is ignored and joining goes through the button alone.
        myholder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener && !isJoinList) {
                    mListener.onGroupClicked(myholder.mItem, isMyGroups);
                }
            }
        });

        // Whenever a listener exists, the long press is consumed, even in join mode where nothing
        // is reported. Without a listener it returns false, so the press stays unhandled.
        myholder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean lonclicked = false;
                if (null != mListener) {
                    if (!isJoinList) {
                        mListener.onGroupLongClicked(myholder.mItem, isMyGroups);
                    }
                    lonclicked = true;
                }
                return lonclicked;
            }
        });

        // The row view carries its Group as a tag for code that only has the view.
        myholder.mView.setTag(mValues.get(position));
        // A non-recyclable holder is never put back in RecyclerView's pool, so the listeners and
        // join styling set above cannot reach another group's row.
        myholder.setIsRecyclable(false);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public final TextView title;
        public final TextView join;
        public final ImageView ivImage;
        public final ImageView ivStar;
        public Group mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = (TextView) view.findViewById(R.id.tvTitle);
            join = (TextView) view.findViewById(R.id.tvJoin);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ivStar = (ImageView) view.findViewById(R.id.star);
            mContentView = (TextView) view.findViewById(R.id.tvinfo);
        }

        /**
         * Appends the member-count text so logged holders can be told apart.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
