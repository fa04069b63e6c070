// Stand-in for SectionedRecyclerViewAdapter: a RecyclerView.Adapter showing its sections one after another in the order they were added.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A view type is the section's index times two, plus one for an item row (a header row adds
 * nothing).
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    /**
     * Counts every added section, since sections here have no footer and cannot be hidden as they
     * can in the library.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            StatelessSection section = sections.get(i);
            if (position < section.getSectionItemsTotal()) {
                return i * 2 + (section.hasHeader && position == 0 ? 0 : 1);
            }
            position -= section.getSectionItemsTotal();
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == 0) {
            // Headers get a plain holder here, while in the library the section supplies one
            // through getHeaderViewHolder and binds it in onBindHeaderViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(section.headerResourceId, parent, false)) {
            };
        }
        return section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            if (position < section.getSectionItemsTotal()) {
                // Header rows show their layout as inflated.
                if (!(section.hasHeader && position == 0)) {
                    section.onBindItemViewHolder(holder, section.hasHeader ? position - 1 : position);
                }
                return;
            }
            position -= section.getSectionItemsTotal();
        }
    }
}
