/*
 * Lists every sura from QuranDatabaseManager with the user's reading progress and opens
 * ReadingActivity at the right section when one is tapped. The cursor from getSuras feeds a
 * SimpleCursorAdapter whose getView rewrites each row's progress text as read/total and draws a
 * progress circle through the host QuranNavigationActivity. The click handler reads that
 * read/total text back from the row to decide where reading resumes, saves the section in default
 * shared preferences and finishes the host. The cursor stays open for the adapter and is closed in
 * onDestroy.
 */
package com.solriren.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.activity.QuranNavigationActivity;
import com.solriren.activity.ReadingActivity;
import com.solriren.data.QuranDatabaseManager;

public class SurahsFragment extends Fragment {

    Context context;
    QuranDatabaseManager quranDatabaseManager;
    Cursor suras;
    Typeface noor_e_hira_font;
    public SharedPreferences sharedpreferences;

    public SurahsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_surahs, container, false);
        try {
            noor_e_hira_font = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/noorehira.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = rootView.getContext();
        ListView myList = (ListView) rootView.findViewById(R.id.surasListView);
        quranDatabaseManager = new QuranDatabaseManager(context);
        suras = quranDatabaseManager.getSuras();
        // Columns map by position to views: _id to rowId, tname to TitleEn, ename to Trans and
        // ayas to nav_progress.
        String from[] = new String[] { "_id", "tname", "ename", "ayas" };
        int to[] = new int[] { R.id.rowId,R.id.TitleEn, R.id.Trans, R.id.nav_progress };

        SimpleCursorAdapter myCursorAdaptor = new SimpleCursorAdapter(context,
                R.layout.surah_list_row, suras, from, to) {
            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {
                // super.getView binds the cursor values first; the rewrites below depend on
                // nav_progress still holding the raw ayas count.
                View v = super.getView(i, convertView, parent);
                TextView title = (TextView) v.findViewById(R.id.rowId);
                title.setText(title.getText() + " -");

                TextView progress_tv = (TextView) v.findViewById(R.id.nav_progress);
                // Position plus one is used as the sura number, so the cursor must list suras in
                // order starting at the first.
                int total_read = quranDatabaseManager.getReadAyasInSuraOrJuz("sura", i + 1);
                // Parsed before the text is overwritten; a non-numeric ayas value makes parseInt
                // throw.
                int total = Integer.parseInt((String) progress_tv.getText());
                progress_tv.setText("" + total_read + "/" + progress_tv.getText());
                ImageView imageView = (ImageView) v.findViewById(R.id.progressCircle);
                // Example: 143 read of 286 gives 50; a read count of 0 skips the division and
                // stays 0; the cap turns a read count above the total, or any reads against a
                // total of 0, into 100.
                float percentage = 0;
                if(total_read != 0) {
                    percentage = (float) total_read / total * 100;
                    if(percentage > 100) {
                        percentage = 100;
                    }
                }
                ((QuranNavigationActivity) getActivity()).circularImageBar(imageView, Math.round(percentage));
                return v;
            }
        };

        myList.setAdapter(myCursorAdaptor);

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int i, long id) {
                ((QuranNavigationActivity)getActivity()).setNavigatedTrue();

                TextView tvProgress = (TextView) view.findViewById(R.id.nav_progress);
                // Reads back the "read/total" text that getView wrote; readAndTotal[0] is read and
                // readAndTotal[1] is total.
                String[] readAndTotal = ((String) tvProgress.getText()).split("/");
                Cursor c = (Cursor) parent.getItemAtPosition(i);
                Intent sura = new Intent(context, ReadingActivity.class);
                // The row id from the _id column becomes the ID extra, as a string.
                sura.putExtra("ID", String.valueOf(id));
                sura.putExtra("isFromQuranNAvigation", true);
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Three cases: "3/7" resumes at the last read section plus one; "0/7" starts at
                // the section found for the row's start value plus one; "7/7" does the same and
                // also adds RESET_SURA_OR_JUZ with the sura number.
                int lastReadSection = 1;
                if(!readAndTotal[0].equals(readAndTotal[1]) && !readAndTotal[0].equals("0")) {
                    // Partially read: continue after the last read section
                    lastReadSection = quranDatabaseManager.getLastReadSectionBySuraOrJuz("sura", i + 1);
                    lastReadSection += 1;
                } else {
                    if(readAndTotal[0].equals(readAndTotal[1]))
                        sura.putExtra("RESET_SURA_OR_JUZ", i+1);

                    lastReadSection = quranDatabaseManager.getSectionNumberByStart(c.getInt(c.getColumnIndex("start"))+1);
                }
               // commit writes synchronously, so the section and source are stored before
               // ReadingActivity is started and the host is finished.
               editor.putInt("READ_OFFLINE_SECTION", lastReadSection);
                editor.putString("READ_OFFLINE_FROM", "sura");
                editor.commit();
                Log.e("Sura", id + ", Section: " + lastReadSection);
                startActivity(sura);
                getActivity().finish();
            }
        });

        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // suras is null if the view was never created, so the check avoids closing a cursor that
        // does not exist.
        if(suras != null) {
            suras.close();
        }
    }

}
