/*
 * Shows translations as single-choice radio-button rows and reports the user's pick to a listener.
 * The constructor reads the saved user settings once; until a row is clicked, binding uses them to
 * check the saved translation, or the first row when translation is turned off. A click stores the
 * position in selected, calls the listener and rebinds every row, so only that row stays checked.
 * The radio button forwards its own clicks to the row, so both paths run one handler.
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
import com.solriren.data.models.Translation;
import com.solriren.data.models.UserSettings;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Translation} and makes a call to the
 * specified {@link OnTranslationsItemClickedListener}.
 */
public class TranslationsListAdapter extends RecyclerView.Adapter implements RadioGroup.OnCheckedChangeListener {

    private List<Translation> translations;
    private final OnTranslationsItemClickedListener mListener;
    private Context context;
    private UserSettings userSettings;
    /**
     * Holds -1 until a row is clicked, and while it is -1 binding falls back to the user settings;
     * once set, it alone decides which row is checked.
     */
    private int selected = -1;

    public class  ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView mIdView;
        public final RadioButton radioButton;
        public Translation mItem;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            mIdView = (TextView) view.findViewById(R.id.tvTranslations);
            radioButton = (RadioButton) view.findViewById(R.id.radioButton);

        }

    }


    public TranslationsListAdapter(Context context, List<Translation> items, OnTranslationsItemClickedListener listener) {
        translations = items;
        mListener = listener;
        this.context = context;
        // Settings are read once here, so a later change to them is not seen by this adapter.
        userSettings = new QuranDatabaseManager(context).getUserSettings();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_translations, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        final ViewHolder myholder = (ViewHolder) holder;
        myholder.mItem = translations.get(position);
        myholder.mIdView.setText(translations.get(position).getTransDisplayName());

        // Until the user picks one, check the saved translation, or the first item if translation is disabled
        if (selected == position ) {
            myholder.radioButton.setChecked(true);
        } else if (selected == -1
                && translations.get(position).getTransDisplayName().equalsIgnoreCase(userSettings.getTranslation_display_name())
                && userSettings.getTranslation_enable() == 1) {
            // The names are compared ignoring case, so a saved "english" checks a row shown as
            // "English", but only when translation_enable is 1.
            myholder.radioButton.setChecked(true);
        } else if (userSettings.getTranslation_enable() == 0
                && position == 0 && selected == -1){
            // When translation_enable is 0 the first row is checked; any value other than 0 or 1
            // leaves every row unchecked until a click.
            myholder.radioButton.setChecked(true);
        } else {
            // Clearing the button explicitly matters because a recycled row may still be checked
            // from its previous item.
            myholder.radioButton.setChecked(false);
        }

        // The listener captures this bind's position and is replaced on each rebind.
        myholder.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                myholder.radioButton.setChecked(true);
                mListener.itemClicked(translations.get(position), position);
                selected = position;

                // Rebinding every row lets the branches above uncheck the previously checked row,
                // since selected now matches only this position.
                notifyDataSetChanged();
            }
        });

        myholder.radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the button click through the row's handler so the listener and selection
                // update happen the same way.
                myholder.view.performClick();
            }
        });

    }



    @Override
    public int getItemCount() {
        return translations.size();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public interface OnTranslationsItemClickedListener {
        void itemClicked(Translation translation, int position);
    }
}
