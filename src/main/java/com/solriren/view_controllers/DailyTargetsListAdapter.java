/*
 * Lists daily levels with a radio button on each row and keeps one choice. The chosen index lives
 * in selected. A tap on a row or on its radio stores the new index, reports it to the listener and
 * rebinds the list so the other rows clear. changeList and changeSelected let the owner replace
 * the data or the choice from outside.
 */
package com.solriren.view_controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.DailyLevel;
import com.solriren.data.models.UserSettings;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DailyLevel} and makes a call to the
 * specified {@link OnLevelItemClickedListener}.
 */
public class DailyTargetsListAdapter extends RecyclerView.Adapter implements RadioGroup.OnCheckedChangeListener {

    private List<DailyLevel> levels;
    private final OnLevelItemClickedListener mListener;
    private Context c;
    /**
     * -1 means no choice yet; row 0 is then drawn checked although nothing is stored.
     */
    private int selected = -1;
    private UserSettings userSettings;
    public DailyTargetsListAdapter(Context c, List<DailyLevel> items, int selected, OnLevelItemClickedListener listener){
        this.levels = items;
        mListener = listener;
        this.selected = selected;
        this.c = c;
        userSettings=(new QuranDatabaseManager(c)).getUserSettings();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_target,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myholder=(ViewHolder) holder;
        myholder.mItem=levels.get(position);
        myholder.lIdView.setText(levels.get(position).getLevel());
        myholder.tIdView.setText(levels.get(position).getTarget());
        // Every branch sets the checked state explicitly, because a recycled row may still show an
        // earlier check.
        if(selected==position){
           myholder.radioButton.setChecked(true);
        }
        else if(position==0 && selected==-1){
            myholder.radioButton.setChecked(true);
        }
        else{
            myholder.radioButton.setChecked(false);
        }
        myholder. view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myholder.radioButton.setChecked(true);
                // The listener must not be null, since a tap calls it directly.
                mListener.itemClicked(levels.get(position),position);
                selected=position;
                // A full rebind is what unchecks the previously chosen row, as no reference to it
                // is kept.
                notifyDataSetChanged();
            }
        });
        myholder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the row's handler, so both tap targets act the same.
                myholder.view.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * The selected index is kept as it is and now refers to the row at that position in the new
     * list.
     */
    public void changeList(List<DailyLevel> items){
        this.levels=items;
        notifyDataSetChanged();
    }
    /**
     * Rebinds only when the index actually changes.
     */
    public void changeSelected(int pos){
        if(selected!=pos) {
            selected = pos;
            notifyDataSetChanged();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView lIdView;
        public final TextView tIdView;
        public final RadioButton radioButton;
        public DailyLevel mItem;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            lIdView = (TextView) view.findViewById(R.id.tvLevel);
            tIdView = (TextView) view.findViewById(R.id.tvTarget);
            radioButton=(RadioButton) view.findViewById(R.id.radioButton);
        }
    }
    public interface OnLevelItemClickedListener {
        void itemClicked(DailyLevel item, int position);
    }
}
