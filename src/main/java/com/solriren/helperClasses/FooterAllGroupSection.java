/*
 * Renders a one-row section that embeds a full list of groups. Each bind builds a fresh
 * SectionedRecyclerViewAdapter holding a MyGroupsListAdapter over mValues, gives the nested
 * RecyclerView a vertical linear layout, and toggles the empty-group message. The list and click
 * listener pass unchanged to the inner adapter, so item clicks reach the listener given here.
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

public class FooterAllGroupSection extends StatelessSection {

    /**
     * Held by reference, so the inner adapter built on bind sees whatever the list contains at
     * that moment.
     */
    List<Group> mValues;
    OnGroupItemClickedListener listener;
    Context c;

    public FooterAllGroupSection(Context c,List<Group> mValues, OnGroupItemClickedListener listener) {
        super(R.layout.all_groups_list);
        this.listener=listener;
        this.mValues=mValues;
        this.c=c;
    }

    @Override
    public int getContentItemsTotal() {
        // The whole group list lives inside this one row, so the section count is fixed at 1.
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
        // The flags true, false differ from the false, false used by FooterListSection; their
        // meaning is defined in MyGroupsListAdapter.
        sectionAdapter.addSection(new MyGroupsListAdapter(c,mValues,listener,true,false));

        myholder.recyclerView.setLayoutManager(new LinearLayoutManager(c));
        myholder.recyclerView.setAdapter(sectionAdapter);

        // The empty-state text is hidden when groups exist, and shown for a null or empty list.
        if(mValues!=null){
            if(mValues.size()!=0){
                myholder.noGroups.setVisibility(View.GONE);
            }
            else myholder.noGroups.setVisibility(View.VISIBLE);
        }
        else myholder.noGroups.setVisibility(View.VISIBLE);

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public final RecyclerView recyclerView;
        public final TextView noGroups;

        public ViewHolder(View view) {
            super(view);
            noGroups = (TextView) view.findViewById(R.id.noGroup);
            recyclerView=(RecyclerView) view.findViewById(R.id.allGroupslist);

        }
    }
}
