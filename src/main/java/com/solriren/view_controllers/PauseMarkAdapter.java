/*
 * Shows a list of pause marks in a RecyclerView, one row per mark with its symbol, text and
 * description. onCreateViewHolder inflates a row and caches its three text views in a ViewHolder,
 * and onBindViewHolder fills them from the list entry at the bound position. The adapter keeps the
 * list reference it was given, so the display order is the list order.
 */
package com.solriren.view_controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.models.PauseMark;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PauseMark}.
 */
public class PauseMarkAdapter extends RecyclerView.Adapter{

    /**
     * Rows are indexed straight into this list, so position 0 shows its first mark.
     */
    private List<PauseMark> pauseMarks;
    private Context context;

    public class  ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvMark;
        public final TextView tvText;
        public final TextView tvDesc;
        public PauseMark mItem;

        /**
         * Finds the three text views once per inflated row so each later bind reuses them.
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvMark = (TextView) view.findViewById(R.id.tvMark);
            tvText = (TextView) view.findViewById(R.id.tvText);
            tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        }
    }


    public PauseMarkAdapter(Context context, List<PauseMark> items) {
        pauseMarks = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving the attaching to RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pause_marks_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        final ViewHolder myholder = (ViewHolder) holder;
        myholder.mItem = pauseMarks.get(position);
        myholder.tvMark.setText(pauseMarks.get(position).getMark_symbol());
        myholder.tvText.setText(pauseMarks.get(position).getMark_text());
        myholder.tvDesc.setText(pauseMarks.get(position).getMark_desc());


    }

    @Override
    public int getItemCount() {
        // Row count follows the list size, so an empty list shows no rows.
        return pauseMarks.size();
    }

    public interface OnPauseMarksItemClickedListener {
        void itemClicked(PauseMark pauseMark, int position);
    }
}
