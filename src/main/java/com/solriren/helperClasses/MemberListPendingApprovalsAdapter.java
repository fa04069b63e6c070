/*
 * Lists pending approval requests, each row with a name, a picture and accept and cancel buttons.
 * Both buttons pass the row's request to the OnActionApprovals callback, with true for accept and
 * false for cancel. The adapter itself never changes the list, and any removal or refresh is left
 * to the callback's owner.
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
import com.solriren.activity.PendingApprovalsActivity;
import com.solriren.data.models.PendingApproval;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberListPendingApprovalsAdapter extends RecyclerView.Adapter {

    private List<PendingApproval> membersList;
    private Context c;
    private PendingApprovalsActivity.OnActionApprovals onActionApprovals;

    public MemberListPendingApprovalsAdapter(Context c, List<PendingApproval> items, PendingApprovalsActivity.OnActionApprovals onActionApprovals) {
        membersList = items;
        this.c = c;
        this.onActionApprovals = onActionApprovals;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_item_accept_remove, parent, false);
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

        // A null or empty path loads a null path, so only the placeholder is set and a recycled
        // holder's old picture is replaced.
        if (membersList.get(position).getPicture_path() != null && !membersList.get(position).getPicture_path().equalsIgnoreCase(""))
            Picasso.with(c).load(membersList.get(position).getPicture_path()).placeholder(R.drawable.ic_round_image_place).error(R.drawable.ic_round_image_place).fit().into(myholder.ivImage);
        else
            Picasso.with(c).load((String) null).placeholder(R.drawable.ic_round_image_place).into(myholder.ivImage);

        // The list is read at click time with the position captured at bind, so the request
        // reported is whatever sits at that index then.
        myholder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionApprovals.onAccepted(membersList.get(position), false);
            }
        });

        // Same callback as cancel, with true so the owner can tell the two apart.
        myholder.tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionApprovals.onAccepted(membersList.get(position), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return membersList.size();
    }

    /**
     * Caches the views of one member_item_accept_remove row; the cancel button is kept as
     * tvRemove.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvTitle;
        public final TextView tvRemove;
        public final TextView tvAccept;
        public final ImageView ivImage;
        public PendingApproval mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvRemove = (TextView) view.findViewById(R.id.tvCancel);
            tvAccept = (TextView) view.findViewById(R.id.tvAccept);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
        }
    }
}
