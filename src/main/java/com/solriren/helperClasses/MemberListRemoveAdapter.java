/*
 * Lists group members with a remove button on each non-admin row. An admin row shows a star and
 * hides its remove button. Tapping remove records the row's position in selected and passes the
 * bound member to the listener, which is expected to carry out the removal.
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

public class MemberListRemoveAdapter extends RecyclerView.Adapter {

    private List<GroupMember> membersList;
    private final OnMemberItemClickedListener mListener;
    private Context c;
    /**
     * Position of the last row whose remove button was tapped; -1 until one is.
     */
    private int selected = -1;

    public MemberListRemoveAdapter(Context c, List<GroupMember> items, OnMemberItemClickedListener listener) {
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
        myholder.mItem = membersList.get(position);
        myholder.tvTitle.setText(membersList.get(position).getFull_name());
        // Marks the title as selected, which a TextView needs before it will scroll a marquee if
        // its layout asks for one.
        myholder.tvTitle.setSelected(true);

        // A null or empty path loads a null path, so Picasso only sets the placeholder over a
        // recycled holder's old picture.
        if (membersList.get(position).getPicture_path() != null && !membersList.get(position).getPicture_path().equalsIgnoreCase(""))
            Picasso.with(c).load(membersList.get(position).getPicture_path()).placeholder(R.drawable.ic_round_image_place).error(R.drawable.ic_round_image_place).fit().into(myholder.ivImage);
        else
            Picasso.with(c).load((String) null).placeholder(R.drawable.ic_round_image_place).into(myholder.ivImage);

        // Both views are set in each branch, so a recycled holder never keeps the other kind of
        // row's star or button. INVISIBLE keeps the button's space, so name widths match across
        // rows.
        if (membersList.get(position).getIs_admin().equalsIgnoreCase("1")) {
            myholder.ivStar.setVisibility(View.VISIBLE);
            myholder.tvRemove.setVisibility(View.INVISIBLE);
        } else {
            myholder.ivStar.setVisibility(View.INVISIBLE);
            myholder.tvRemove.setVisibility(View.VISIBLE);
        }

        // The member reported is the one stored on the holder at bind time.
        myholder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    selected = position;
                    mListener.onRemoveMemberClicked(myholder.mItem);
                }
            }
        });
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
        public final TextView tvTitle;
        public final TextView tvRemove;
        public final ImageView ivImage;
        public final ImageView ivStar;
        public GroupMember mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvRemove = (TextView) view.findViewById(R.id.tvRemove);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ivStar = (ImageView) view.findViewById(R.id.star);
        }
    }
}
