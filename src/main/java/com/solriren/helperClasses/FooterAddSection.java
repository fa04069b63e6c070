/*
 * Supplies a one-row section for a sectioned RecyclerView adapter. The row, inflated from
 * add_item_footer, shows the text given to the constructor. Each tap on its text view is reported
 * through the AddNewGroupClicked callback the section holds.
 */
package com.solriren.helperClasses;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solriren.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class FooterAddSection extends StatelessSection {

    AddNewGroupClicked addNewGroupClicked;
    String textToShow;

    public FooterAddSection(AddNewGroupClicked addNewGroupClicked, String textToShow) {
        super(R.layout.add_item_footer);
        this.addNewGroupClicked=addNewGroupClicked;
        this.textToShow = textToShow;

    }

    @Override
    public int getContentItemsTotal() {
        // Always exactly one row, whatever the data.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myholder = (ViewHolder) holder;
        myholder.mIdView.setText(textToShow);
        // The listener is reattached on every bind, so a recycled view always calls this section's
        // callback.
        myholder.mIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewGroupClicked.onAddNewGroupClicked();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mIdView;

        public ViewHolder(View view) {
            super(view);
            mIdView = (TextView)view.findViewById(R.id.tvAddorInvite);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mIdView.getText().toString() + "'";
        }
    }

    /**
     * Implemented by the owner of the section to react when the add row is tapped.
     */
    public interface AddNewGroupClicked{
        void onAddNewGroupClicked();
    }
}
