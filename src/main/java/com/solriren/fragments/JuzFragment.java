package com.solriren.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Lists the juz with "read/total" progress and a progress circle. Tapping a row opens
 * ReadingActivity in juz navigation at the section to resume from.
 */
public class JuzFragment extends Fragment {

    Context context;
    QuranDatabaseManager quranDatabaseManager;
    Cursor juzs;

    public JuzFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_juz, container, false);
        context = rootView.getContext();
        ListView myList = (ListView) rootView.findViewById(R.id.surasListView);
        quranDatabaseManager = new QuranDatabaseManager(context);
        // The cursor stays open while the list uses it and is closed in onDestroy.
        juzs = quranDatabaseManager.getJuzs();
        // TitleEn and Trans are bound only so the adapter fills the row; getView rewrites them.
        String from[] = new String[] { "meta_index", "meta_index", "sura", "ayas" };
        int to[] = new int[] { R.id.rowId, R.id.TitleEn, R.id.Trans, R.id.nav_progress };

        SimpleCursorAdapter myCursorAdaptor = new SimpleCursorAdapter(context,
                R.layout.surah_list_row, juzs, from, to) {
            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {
                // super.getView moves the cursor to row i, so the columns below belong to this row.
                View v = super.getView(i, convertView, parent);
                Cursor c = getCursor();
                int juzNumber = c.getInt(c.getColumnIndex("meta_index"));
                TextView title = (TextView) v.findViewById(R.id.rowId);
                title.setText(title.getText() + " -");

                TextView name = (TextView) v.findViewById(R.id.TitleEn);
                name.setText(getString(R.string.juz) + " " + juzNumber);
                // Where the juz starts, as sura:aya.
                TextView start = (TextView) v.findViewById(R.id.Trans);
                start.setText(c.getInt(c.getColumnIndex("sura")) + ":" + c.getInt(c.getColumnIndex("aya")));

                TextView progress_tv = (TextView) v.findViewById(R.id.nav_progress);
                int total_read = quranDatabaseManager.getReadAyasInSuraOrJuz("juz", juzNumber);
                int total = Integer.parseInt((String) progress_tv.getText());
                progress_tv.setText("" + total_read + "/" + progress_tv.getText());
                ImageView imageView = (ImageView) v.findViewById(R.id.progressCircle);
                float percentage = 0;
                if (total_read != 0) {
                    percentage = (float) total_read / total * 100;
                    if (percentage > 100) {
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
                ((QuranNavigationActivity) getActivity()).setNavigatedTrue();

                TextView tvProgress = (TextView) view.findViewById(R.id.nav_progress);
                // readAndTotal[0] is read and readAndTotal[1] is total, as written by getView.
                String[] readAndTotal = ((String) tvProgress.getText()).split("/");
                Cursor c = (Cursor) parent.getItemAtPosition(i);
                int juzNumber = c.getInt(c.getColumnIndex("meta_index"));
                Intent juz = new Intent(context, ReadingActivity.class);
                juz.putExtra("ID", String.valueOf(juzNumber));
                juz.putExtra("isFromQuranNAvigation", true);
                // getSectionNumberByJuzStart stores READ_OFFLINE_SECTION and READ_OFFLINE_FROM
                // "juz" itself. Partly read resumes one section after the last read one; fully
                // read also passes RESET_SURA_OR_JUZ; fully read and unread open at the juz start.
                if (!readAndTotal[0].equals(readAndTotal[1]) && !readAndTotal[0].equals("0")) {
                    quranDatabaseManager.getSectionNumberByJuzStart(c.getInt(c.getColumnIndex("start")), juzNumber, false);
                } else {
                    if (readAndTotal[0].equals(readAndTotal[1]))
                        juz.putExtra("RESET_SURA_OR_JUZ", juzNumber);

                    quranDatabaseManager.getSectionNumberByJuzStart(c.getInt(c.getColumnIndex("start")), juzNumber, true);
                }
                startActivity(juz);
                // Finishing the navigation activity removes it from the back stack.
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (juzs != null) {
            juzs.close();
        }
    }

}
