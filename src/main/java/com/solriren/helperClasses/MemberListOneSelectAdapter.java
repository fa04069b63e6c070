/*
 * Shows group members as rows with a name, a picture, an admin star and a check mark, and lets the
 * user mark one non-admin member at a time. Binding fills each row from the list. A tap on a
 * non-admin row stores that row's position in the shared selected field and passes the member to
 * the listener. It then redraws every row, so that only the row whose position equals selected
 * shows the check.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.models.GroupMember;
import com.solriren.data.models.OnMemberItemClickedListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberListOneSelectAdapter extends RecyclerView.Adapter {

    private List<GroupMember> membersList;
    private final OnMemberItemClickedListener mListener;
    private Context c;
    /**
     * Position of the marked row, shared by all holders; -1 means no row is marked.
     */
    private int selected = -1;

    public MemberListOneSelectAdapter(Context c, List<GroupMember> items, OnMemberItemClickedListener listener) {
        membersList = items;
        mListener = listener;
        this.c = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_item_remove, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myholder = (ViewHolder) holder;
        // Kept on the holder so the click handler reports the member bound to this row.
        myholder.mItem = membersList.get(position);
        myholder.mIdView.setText(membersList.get(position).getFull_name());
        // A null or empty path loads a null path, so Picasso only sets the placeholder over any
        // picture a recycled holder still shows.
        if(membersList.get(position).getPicture_path() != null && !membersList.get(position).getPicture_path().equalsIgnoreCase(""))
            Picasso.with(c).load(membersList.get(position).getPicture_path()).placeholder(R.drawable.ic_round_image_place).fit().error(R.drawable.ic_round_image_place).into(myholder.ivImage);
        else
            Picasso.with(c).load((String) null).placeholder(R.drawable.ic_round_image_place).into(myholder.ivImage);

        if (membersList.get(position).getIs_admin().equalsIgnoreCase("1")) {
            myholder.ivStar.setVisibility(View.VISIBLE);
        } else {
            myholder.ivStar.setVisibility(View.INVISIBLE);
        }

        // Overwrites the name set above and falls back to the quran_reader string when the name is
        // null or empty.
        if (membersList.get(position).getFull_name() != null && !membersList.get(position).getFull_name().equalsIgnoreCase(""))
            myholder.mIdView.setText(membersList.get(position).getFull_name());
        else myholder.mIdView.setText(c.getString(R.string.quran_reader));

        // Only non-admin rows get a click listener, and an admin row drops the one a recycled
        // holder carried, so admins can never become the marked row.
        if (!membersList.get(position).getIs_admin().equalsIgnoreCase("1")) {
            myholder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // The position captured at bind time becomes the marked row.
                        selected = position;
                        myholder.checked.setVisibility(View.VISIBLE);
                        mListener.onRemoveMemberClicked(myholder.mItem);
                        // Rebinding every row lets the check at the end of onBindViewHolder clear
                        // the previously marked row.
                        notifyDataSetChanged();
                    }
                }
            });
        }
        else myholder.mView.setOnClickListener(null);
        // The check is set both ways on each bind, so a recycled holder never keeps another row's
        // mark.
        if (selected == position){
            myholder.checked.setVisibility(View.VISIBLE);
        }
        else
            myholder.checked.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return membersList.size();
    }

    /**
     * Caches the views of one member_item_remove row plus the member bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final ImageView ivImage;
        public final ImageView ivStar;
        public final ImageView checked;
        public GroupMember mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.tvTitle);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ivStar = (ImageView) view.findViewById(R.id.star);
            checked = (ImageView) view.findViewById(R.id.checked);
        }
    }
}
