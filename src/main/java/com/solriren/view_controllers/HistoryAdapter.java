/*
 * Lists reading-history sections with the sura's English name, the aya range read and a day label.
 * Rows are shown ten at a time, with a load-more bar that adds ten more. Tapping a row resolves
 * its range to global aya numbers, writes them with the section number to the default shared
 * preferences, then opens ReadingActivity.
 */
package com.solriren.view_controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.activity.ReadingActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.SurahAndAyah;

import java.util.Calendar;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ReadSection}.
 */
public class HistoryAdapter extends RecyclerView.Adapter implements RadioGroup.OnCheckedChangeListener {

    private List<ReadSection> readSections;
    private QuranDatabaseManager quranDatabaseManager;
    private Context c;
    /**
     * Visible window size, raised by 10 on each load-more click.
     */
    private int itemCount=10;

    public HistoryAdapter(Context c, List<ReadSection> items){
        quranDatabaseManager = new QuranDatabaseManager(c);
        this.readSections = items;
        this.c = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myholder=(ViewHolder) holder;
        myholder.mItem= readSections.get(position);
        // The stored start is a global aya number; this maps it to a sura and the aya within that
        // sura.
        SurahAndAyah surahAndAyah = quranDatabaseManager.getSurahNumber(readSections.get(position).getAya_start());
        myholder.tvSuraName.setText(quranDatabaseManager.getSuraEnglishName(surahAndAyah.getSura()));
        // The end aya is the start plus the count minus one. Example: sura 2, aya 5 and 3 ayas
        // read show "2: 5 - 7".
        myholder.tvReadAyas.setText(surahAndAyah.getSura() + ": "+surahAndAyah.getAya() + " - " + (readSections.get(position).getAyas() + surahAndAyah.getAya() - 1) + "");
        // The date must start with a year-month-day part split by '-' before any space; any other
        // shape throws during parsing.
        String date= readSections.get(position).getDate().split(" ")[0];
        int year=Integer.parseInt(date.split("-")[0]);
        int month=Integer.parseInt(date.split("-")[1]);
        int day=Integer.parseInt(date.split("-")[2]);
        Calendar calNow = Calendar.getInstance();
        Calendar prevMonthCalendar = Calendar.getInstance();
        // The lenient calendar rolls back a month when today is the 1st, so this is always
        // yesterday.
        prevMonthCalendar.set(Calendar.DATE, prevMonthCalendar.get(Calendar.DATE) - 1);
        int last_day_of_previous_month = prevMonthCalendar.get(Calendar.DATE);
        // Within the current month the label is today, yesterday, or the date reordered as
        // day-month-year. Older dates go to the else branch, which catches yesterday only across a
        // month boundary.
        if (year == calNow.get(Calendar.YEAR) && month == calNow.get(Calendar.MONTH)+1) {
            if (day == calNow.get(Calendar.DAY_OF_MONTH))
                myholder.tvDay.setText(c.getString(R.string.today));
            else if (calNow.get(Calendar.DAY_OF_MONTH) - day ==1 && month==calNow.get(Calendar.MONTH)+1)
                myholder.tvDay.setText(c.getString(R.string.yesterday));
            else
                myholder.tvDay.setText(date.split("-")[2]+"-"+date.split("-")[1]+"-"+date.split("-")[0]);
        }
        else{
            // An item dated yesterday, when yesterday was in the previous month (or year), is
            // "yesterday" across the boundary.
            if(year==prevMonthCalendar.get(Calendar.YEAR) && month==prevMonthCalendar.get(Calendar.MONTH)+1 && day==last_day_of_previous_month)
                myholder.tvDay.setText(c.getString(R.string.yesterday));
            else
                myholder.tvDay.setText(date.split("-")[2]+"-"+date.split("-")[1]+"-"+date.split("-")[0]);
        }
        // With 25 sections, rows 0 to 9 show first with the bar on row 9. After one click there
        // are 20 rows and the bar is on row 19. After another, itemCount is 30, getItemCount
        // returns 25 and no row shows the bar.
        if(position==itemCount-1 && position<readSections.size()-1){
            myholder. rlLoadMore.setVisibility(View.VISIBLE);
            myholder.tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  itemCount=itemCount+10;
                    notifyDataSetChanged();
                }
            });
        }
        else{
            myholder. rlLoadMore.setVisibility(View.GONE);
        }
        myholder. llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c, ReadingActivity.class);
                // Computed again at click time from the item rather than reused from the bind.
                SurahAndAyah surahAndAyah = quranDatabaseManager.getSurahNumber(readSections.get(position).getAya_start());
                int start= quranDatabaseManager.getAyaNumberBySuraAndAya(surahAndAyah.getSura(), surahAndAyah.getAya());
                // The end is looked up in the start's sura, at the start aya plus the count minus
                // one.
                int end= quranDatabaseManager.getAyaNumberBySuraAndAya(surahAndAyah.getSura(),(readSections.get(position).getAyas()+surahAndAyah.getAya()-1));
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(c);
                final SharedPreferences.Editor editor = sharedpreferences.edit();
                // The start and end keys hold global aya numbers, while READ_OFFLINE_SECTION and
                // READ_OFFLINE_FROM are reset to 0 and empty.
                editor.putInt("HISTORY_SECTION",readSections.get(position).getNumber());
                editor.putBoolean("HISTORY_ITEM_CLICKED",true);
                editor.putInt("READ_OFFLINE_START", start);
                editor.putInt("READ_OFFLINE_END", end);
                editor.putInt("READ_OFFLINE_SECTION", 0);
                editor.putString("READ_OFFLINE_FROM", "");
                // commit writes synchronously, so the values are stored before the activity is
                // started.
                editor.commit();
                c.startActivity(i);

            }
        });

    }

    @Override
    public int getItemCount() {
        // At most itemCount rows, fewer when the list is shorter.
        return readSections.size()<itemCount ? readSections.size():itemCount;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Holds the row's views, found once per inflated history_item layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvSuraName,tvReadAyas,tvDay,tvLoadMore;
        public final LinearLayout llItem;
        public final RelativeLayout rlLoadMore;
        public ReadSection mItem;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvSuraName = (TextView) view.findViewById(R.id.tvSurah);
            tvReadAyas= (TextView) view.findViewById(R.id.tvReadAyas);
            tvDay= (TextView) view.findViewById(R.id.tvDay);
            tvLoadMore= (TextView) view.findViewById(R.id.tvLoadMore);
            rlLoadMore= (RelativeLayout) view.findViewById(R.id.rlLoadMore);
            llItem= (LinearLayout) view.findViewById(R.id.llcontainer);
        }
    }
    public interface OnReadSectionsItemClickedListener {
        void itemClicked(ReadSection item, int position);
    }
}
