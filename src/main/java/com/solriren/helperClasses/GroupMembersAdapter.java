/*
 * Lists a group's members as rows in a sectioned RecyclerView, each showing a name, a contribution
 * count, an avatar and an admin star. Binding reads the member at the section-relative position.
 * When the host IndividualGroupActivity reports the group as the user's own, binding also exposes
 * remove and transfer buttons that pass the bound member to the supplied listener. The context has
 * to be that activity, because binding casts it.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.data.models.GroupMember;
import com.solriren.data.models.OnMemberItemClickedListener;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class GroupMembersAdapter extends StatelessSection {

    /**
     * May be null, which gives a section with no rows.
     */
    private final List<GroupMember> mValues;
    /**
     * When null, the member action panel is hidden even for the owner.
     */
    private final OnMemberItemClickedListener mListener;
    private Context c;

    public GroupMembersAdapter(Context c, List<GroupMember> items, OnMemberItemClickedListener listener) {
        super(R.layout.groups_list_item);
        mValues = items;
        mListener = listener;
        this.c = c;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero rows.
        return mValues != null ? mValues.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder myholder = (ViewHolder) holder;
        // Kept on the holder so the click handlers act on the member bound now, not on a captured
        // position.
        myholder.mItem = mValues.get(position);
        myholder.mIdView.setText(mValues.get(position).getFull_name());
        // For example, 12 contributions become "12 " followed by the localized suffix.
        myholder.mContentView.setText(mValues.get(position).getTotal_contributions() + " " + c.getString(R.string.verses_contributed));

        // A picture loads only for a non-empty path. The round placeholder shows while loading and
        // also replaces a failed load, and stands alone for a member without a picture.
        if (mValues.get(position).getPicture_path() != null && !mValues.get(position).getPicture_path().equalsIgnoreCase("")) {
            Picasso.with(c).load(mValues.get(position).getPicture_path()).placeholder(R.drawable.ic_round_image_place).fit().error(R.drawable.ic_round_image_place).into(myholder.ivImage);
        } else {
            Picasso.with(c).load((String) null).placeholder(R.drawable.ic_round_image_place).into(myholder.ivImage);
        }

        // "1" marks an admin. INVISIBLE keeps the star's space in the row instead of collapsing
        // it.
        if (mValues.get(position).getIs_admin().equalsIgnoreCase("1")) {
            myholder.ivStar.setVisibility(View.VISIBLE);
        } else {
            myholder.ivStar.setVisibility(View.INVISIBLE);
        }
        // Overrides the text set above: a null or empty name shows the generic reader label.
        if (mValues.get(position).getFull_name() != null && !mValues.get(position).getFull_name().equalsIgnoreCase("")) {
            myholder.mIdView.setText(mValues.get(position).getFull_name());
        } else {
            myholder.mIdView.setText(c.getString(R.string.quran_reader));
        }

        // Only the group owner can act on non-admin members
        if (((IndividualGroupActivity) c).isMyGroup()) {
            // Only members flagged "0" get action buttons. Admins, or any row without a listener,
            // get the panel hidden.
            if (mListener != null && mValues.get(position).getIs_admin().equalsIgnoreCase("0")) {
                myholder.llMemberActions.setVisibility(View.VISIBLE);
                myholder.ivRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (null != mListener) {
                            mListener.onRemoveMemberClicked(myholder.mItem);
                        }
                    }
                });

                myholder.ivTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (null != mListener) {
                            mListener.onTransferOwnershipClicked(myholder.mItem);
                        }
                    }
                });
            } else {
                myholder.llMemberActions.setVisibility(View.GONE);
            }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final ImageView ivImage;
        public final TextView mContentView;
        /**
         * Replaced on every bind and read by the click handlers.
         */
        public GroupMember mItem;
        public final LinearLayout llMemberActions;
        public final ImageView ivRemove, ivTransfer, ivStar;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.tvTitle);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ivRemove = (ImageView) view.findViewById(R.id.remove);
            ivTransfer = (ImageView) view.findViewById(R.id.transferOwnership);
            ivStar = (ImageView) view.findViewById(R.id.star);
            mContentView = (TextView) view.findViewById(R.id.tvinfo);
            llMemberActions = (LinearLayout) view.findViewById(R.id.llMemberActions);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
