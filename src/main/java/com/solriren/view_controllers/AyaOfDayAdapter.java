/*
 * Shows daily ayas as collapsible cards, labelling each with how long ago its date was. Each row's
 * Arabic text and translation are fetched from the database when the row is bound. Only itemCount
 * rows are exposed at a time, and the last visible row carries a load-more bar that widens that
 * window by seven. Whether a card is open is stored on its AyaOfDay item, so a recycled view
 * restores it. Sharing goes through the hosting AyatsOfDaysActivity, which the context must be.
 */
package com.solriren.view_controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.activity.AyatsOfDaysActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.AyaOfDay;
import com.solriren.data.models.UserSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AyaOfDayAdapter extends RecyclerView.Adapter implements RadioGroup.OnCheckedChangeListener {

    /**
     * Full list of items; only the first itemCount of them are shown.
     */
    private List<AyaOfDay> ayas;
    private QuranDatabaseManager quranDatabaseManager;
    private Context c;
    /**
     * Size of the visible window; each load-more click raises it by 7, and nothing here lowers it.
     */
    private int itemCount=7;
    /**
     * Stay null if loading from assets fails, and setTypeface(null) then leaves the default face.
     */
    private Typeface noor_e_huda_font,noor_e_hira_font;
    /**
     * Null when no settings are stored; then no aya is queried and the row's text views keep their
     * previous contents.
     */
    private UserSettings userSettings;
    SharedPreferences sharedpreferences;

    /**
     * Fonts and settings are read once here, so updateUserSettingsObject must be called after the
     * settings change for a new translation to show.
     */
    public AyaOfDayAdapter(Context c, List<AyaOfDay> items){
        quranDatabaseManager = new QuranDatabaseManager(c);
        this.ayas = items;
        this.c = c;
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(c);
        try {
            noor_e_huda_font = Typeface.createFromAsset(c.getAssets(), "fonts/noorehuda.ttf");
            noor_e_hira_font = Typeface.createFromAsset(c.getAssets(), "fonts/noorehira.ttf");
        }
        catch (Exception e){e.printStackTrace();}
        userSettings=quranDatabaseManager.getUserSettings();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aya_item,parent,false);
        return new ViewHolder(v);
    }
    /**
     * Re-reads the settings and rebinds every row, so each aya is queried again with the current
     * translation name.
     */
    public void updateUserSettingsObject(){

        userSettings=  quranDatabaseManager.getUserSettings();
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder myholder=(ViewHolder) holder;
        myholder.mItem=ayas.get(position);
        // The cursor holds one aya row with columns sura, aya, text and TE_text, and it is closed
        // below once every read from it is done.
        Cursor aya = null;
        // Looks up the item's aya number, passing the mushaf_noor_e_huda source and the
        // translation name from the settings.
        if(userSettings!=null)
         aya = quranDatabaseManager.getAyaByNumber("mushaf_noor_e_huda",userSettings.getTranslation_name(), ayas.get(position).getAya_number());
        if (aya != null) aya.moveToFirst();
        // Each row's share listener names its own sura.
        final String suraName = aya == null ? null : quranDatabaseManager.getSuraArabicName(aya.getInt(aya.getColumnIndex("sura")));
        if (aya != null) {
        // The reference reads as the sura name, a colon, three spaces, then the aya number within
        // the sura.
        myholder.tvSuraName.setText(suraName + ":   " + aya.getInt(aya.getColumnIndex("aya")));
        myholder.tvSuraName.setTypeface(noor_e_hira_font);
        aya.moveToFirst();
        myholder.ayaText.setText(aya.getString(aya.getColumnIndex("text")));
        myholder.ayaText.setTypeface(noor_e_huda_font);
            // The same translation fills both the collapsed header and the expanded body.
            myholder.headerTranslationText.setText(aya.getString(aya.getColumnIndex("TE_text")));
            myholder.translationText.setText(aya.getString(aya.getColumnIndex("TE_text")));
    }
        // The stored language wins, with the device language as fallback. For Arabic the
        // translation views are hidden and the header shows the Arabic text instead, when there
        // is a cursor.
        if(sharedpreferences.getString("LANGUAGE",Locale.getDefault().getLanguage()).equals("ar")){
            myholder.translationText.setVisibility(View.GONE);
            myholder.headerTranslationDivider.setVisibility(View.GONE);
            myholder.headerTranslation.setVisibility(View.GONE);
            if (aya != null) myholder.headerTranslationText.setText(aya.getString(aya.getColumnIndex("text")));
            myholder.headerTranslationText.setTypeface(noor_e_huda_font);
        }
        // Closed only after the Arabic branch above, which still reads the text column.
        if (aya != null) aya.close();
        // The date must start with a year-month-day part split by '-' before any space; any other
        // shape throws while being parsed here.
        String date=ayas.get(position).getDate().split(" ")[0];
        int year=Integer.parseInt(date.split("-")[0]);
        int month=Integer.parseInt(date.split("-")[1]);
        int day=Integer.parseInt(date.split("-")[2]);
        // Only the date fields are set; the time of day stays the current one until
        // getDaysSinceToday zeroes it.
        Calendar thatDay = Calendar.getInstance();
        thatDay.set(Calendar.DAY_OF_MONTH,day);
        thatDay.set(Calendar.MONTH,month-1); // 0-11 so 1 less
        thatDay.set(Calendar.YEAR, year);
        Calendar calNow = Calendar.getInstance();
        // Setting the date one lower lets the lenient calendar roll back into the previous month,
        // and year, when today is the 1st, so this is always yesterday.
        Calendar prevMonthCalendar = Calendar.getInstance();
        prevMonthCalendar.set(Calendar.DATE, prevMonthCalendar.get(Calendar.DATE) - 1);
        int last_day_of_previous_month = prevMonthCalendar.get(Calendar.DATE);
        // Same month and year as today: today, one day back, or a count of days.
        if (year == calNow.get(Calendar.YEAR) && month == calNow.get(Calendar.MONTH)+1) {
             if (day == calNow.get(Calendar.DAY_OF_MONTH))
                myholder.tvDay.setText(c.getString(R.string.today));
            else if (calNow.get(Calendar.DAY_OF_MONTH) - day ==1 && month==calNow.get(Calendar.MONTH)+1)
                myholder.tvDay.setText(c.getString(R.string.day_ago));
            else{
                myholder.tvDay.setText(c.getString(R.string.days_ago,getDaysSinceToday(calNow, thatDay)));
            }
        }
        else{
            // An item dated yesterday, when yesterday was in the previous month (or year), shows
            // "day ago". Example: today is the 1st and the previous month had 30 days, so an
            // item dated day 30 of it shows "day ago".
            if(year==prevMonthCalendar.get(Calendar.YEAR) && month==prevMonthCalendar.get(Calendar.MONTH)+1 && day==last_day_of_previous_month)
                myholder.tvDay.setText(c.getString(R.string.day_ago));
            else
                myholder.tvDay.setText(c.getString(R.string.days_ago,getDaysSinceToday(calNow, thatDay)));
        }
        // The last visible row shows the bar only when the list has more items beyond it. With 10
        // items and itemCount 7, row 6 shows it; after a click itemCount is 14, getItemCount
        // returns 10 and no row shows it.
        if(position==itemCount-1 && position<ayas.size()-1){
            myholder. rlLoadMore.setVisibility(View.VISIBLE);
            myholder.tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCount=itemCount+7;
                    notifyDataSetChanged();
                }
            });
        }
        else{
            myholder. rlLoadMore.setVisibility(View.GONE);
        }
        myholder.shareAya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp for the analytics event is formatted in GMT, not local time.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                now.setTimeInMillis(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String date_time = sdf.format(now.getTime());
                // Built from the texts the row's views hold at click time, with the sura name
                // captured when the row was bound.
                String share_message=myholder.ayaText.getText()+" - ("+suraName+")\n\n"+myholder.translationText.getText()+"\n\n"+c.getString(R.string.share_message);
                // The analytics event is sent only when ShareAboutApp returns true.
                if(((AyatsOfDaysActivity)c).ShareAboutApp(share_message)) {
                    ((AyatsOfDaysActivity) c).sendGAEvent("Sharing","Ayat of the day: " + ayas.get(position).getAya_number()+" ("+date_time+")");
                }
            }
        });
        // Expanding records the state on the item itself, so it survives view recycling.
        myholder.ayaHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myholder.ayaHeader.setVisibility(View.GONE);
                myholder.ayaContent.setVisibility(View.VISIBLE);
                myholder.mItem.setIsVisible(true);
            }
        });
        View.OnClickListener colpaseListner=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myholder.ayaHeader.setVisibility(View.VISIBLE);
                myholder.ayaContent.setVisibility(View.GONE);
                myholder.mItem.setIsVisible(false);
            }
        };
        // On rebind an open item is expanded again by running the header's handler, and a closed
        // one is reset, since the recycled view may have been left open.
        if(myholder.mItem.isVisible())myholder.ayaHeader.performClick();
        else{
            myholder.ayaHeader.setVisibility(View.VISIBLE);
            myholder.ayaContent.setVisibility(View.GONE);
        }
        // Tapping the aya text or the expanded icon collapses the card.
        myholder.ayaText.setOnClickListener(colpaseListner);
        myholder.expandedAya.setOnClickListener(colpaseListner);

    }

    /**
     * Zeroes the time of both calendars, which changes the passed objects, then counts whole days
     * from thatDay to today. Example: the 3rd and the 10th of the same month are 604800000 ms
     * apart, which gives 7.
     */
    long getDaysSinceToday(Calendar today,Calendar thatDay){
        Calendar sDate = getDatePart(thatDay);
        Calendar eDate = getDatePart(today);
        // Round-tripping through this format keeps whole seconds only; with the time already
        // zeroed, the parsed dates match the calendars' instants.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        String date_time1 = sdf.format(sDate.getTime());
        String date_time2 = sdf.format(eDate.getTime());
        long days=0;
        try {
            Date date1 = sdf.parse(date_time1);
            Date date2 = sdf.parse(date_time2);
            days=printDifference(date1,date2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Returns the whole days from startDate to endDate, truncated toward zero, and logs both dates
     * and the raw difference to standard output. Example: 36 hours is 129600000 ms, which divides
     * to 1.
     */
    public long printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : "+ endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        return elapsedDays;


    }

    /**
     * Zeroes the time fields of the given calendar in place and returns that same object.
     */
    public static Calendar getDatePart(Calendar cal){
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hours to zero
        cal.set(Calendar.MINUTE, 0);                 // set minutes to zero
        cal.set(Calendar.SECOND, 0);                 // set seconds to zero
        cal.set(Calendar.MILLISECOND, 0);            // set milliseconds to zero
        return cal;  // return the date part
    }

    @Override
    public int getItemCount() {
        // At most itemCount rows, fewer when the list is shorter.
        return ayas.size()<itemCount ? ayas.size():itemCount;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Holds every view a row binds or listens on, found once per inflated aya_item layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvSuraName,ayaText,translationText,tvDay,tvLoadMore,tafseerText,headerTranslationText,headerTranslation;
        public final ImageView shareAya;
        public final LinearLayout llItem;
        public final RelativeLayout rlLoadMore,ayaHeader,ayaContent;
        public final View headerTranslationDivider;
        public final ImageView expandedAya;
        /**
         * Replaced on every bind.
         */
        public AyaOfDay mItem;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvSuraName = (TextView) view.findViewById(R.id.ayaReference);
            tvDay= (TextView) view.findViewById(R.id.tvDay);
            ayaHeader = (RelativeLayout) view.findViewById(R.id.ayaHeader);
            ayaContent = (RelativeLayout) view.findViewById(R.id.ayaContent);
            tvLoadMore= (TextView) view.findViewById(R.id.tvLoadMore);
            rlLoadMore= (RelativeLayout) view.findViewById(R.id.rlLoadMore);
            llItem= (LinearLayout) view.findViewById(R.id.llcontainer);
            expandedAya=(ImageView) view.findViewById(R.id.expanded_aya);
            shareAya=(ImageView) view.findViewById(R.id.share_image) ;
            ayaText=(TextView) view.findViewById(R.id.ayaText) ;
            translationText=(TextView) view.findViewById(R.id.ayaTranslationText);
            tafseerText=(TextView) view.findViewById(R.id.ayaTafseerText);
            headerTranslationText=(TextView) view.findViewById(R.id.headerTranslation);
            headerTranslation = (TextView) view.findViewById(R.id.ayaTranslation);
            headerTranslationDivider=view.findViewById(R.id.aya_divider);
        }
    }

    public interface OnAyaOfDayItemClickedListener {
        void itemClicked(AyaOfDay item, int position);
    }
}
