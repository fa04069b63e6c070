// Stand-in for SectionedRecyclerViewAdapter's StatelessSection: one section of the adapter, an optional header row followed by its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatelessSection {

    final int headerResourceId;
    final int itemResourceId;
    boolean hasHeader;

    public StatelessSection(int itemResourceId) {
        this.headerResourceId = 0;
        this.itemResourceId = itemResourceId;
    }

    public StatelessSection(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
        this.hasHeader = true;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Rows taken in the adapter: the header, if any, and the items. */
    int getSectionItemsTotal() {
        return (hasHeader ? 1 : 0) + getContentItemsTotal();
    }
}
