/*
 * Shows one row holding an add-group button, a nested list of groups and an empty-group message.
 * On each bind the button's click goes to the AddNewGroupClicked callback. A new
 * SectionedRecyclerViewAdapter wrapping MyGroupsListAdapter over mValues is then installed with a
 * vertical linear layout. The empty message is hidden only when the list is non-null and
 * non-empty.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.models.Group;
import com.solriren.data.models.OnGroupItemClickedListener;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class FooterListSection extends StatelessSection {

    List<Group> mValues;
    OnGroupItemClickedListener listener;
    /**
     * Reuses FooterAddSection's callback type, so both sections report the add action through the
     * same interface.
     */
    FooterAddSection.AddNewGroupClicked addNewGroupClicked;
    Context c ;
    public FooterListSection(Context c,FooterAddSection.AddNewGroupClicked addNewGroupClicked,List<Group> mValues, OnGroupItemClickedListener listener) {
        super(R.layout.add_group_layout);
        this.listener=listener;
        this.mValues=mValues;
        this.addNewGroupClicked=addNewGroupClicked;
        this.c=c;
    }

    @Override
    public int getContentItemsTotal() {
        // One row carries the button and the whole nested list.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myholder = (ViewHolder) holder;
        SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
        // Reattached on each bind, so a recycled row always targets this section's callback.
        myholder.mIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewGroupClicked.onAddNewGroupClicked();
            }
        });
        // Same inner adapter as FooterAllGroupSection but with both flags false; mValues and
        // listener are passed straight through.
        sectionAdapter.addSection(new MyGroupsListAdapter(c,mValues,listener,false,false));

        myholder.recyclerView.setLayoutManager(new LinearLayoutManager(c));
        myholder.recyclerView.setAdapter(sectionAdapter);
        if(mValues!=null && mValues.size()!=0){
            myholder.noGroups.setVisibility(View.GONE);
        }else{
            myholder.noGroups.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public final RecyclerView recyclerView;
        public final TextView mIdView,noGroups;

        public ViewHolder(View view) {
            super(view);
            noGroups = (TextView) view.findViewById(R.id.noGroup);
            mIdView=(TextView)view.findViewById(R.id.tvAddorInvite);
            // Uses the joinedlist id from add_group_layout, unlike the allGroupslist id in
            // FooterAllGroupSection's row.
            recyclerView=(RecyclerView) view.findViewById(R.id.joinedlist);

        }
    }
}
