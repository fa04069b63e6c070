/*
 * Lists the sajda verses and opens the reader at the one tapped. A database cursor of sajda rows
 * is turned, in order, into PauseMark items holding the aya number and the sura's English name.
 * The same cursor stays open for taps, so list position and cursor position must match. A tap
 * computes the section for that sura and aya and stores it with a bookmark position taken from
 * navigation_indexes at the tapped position. It then clears the group reference, opens
 * ReadingActivity and closes this screen.
 */
package com.solriren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.PauseMark;
import com.solriren.helperClasses.RecyclerItemClickListener;
import com.solriren.utils.AppPreferences;
import com.solriren.view_controllers.PauseMarkAdapter;

import java.util.ArrayList;

public class SajdasActivity extends AppCompatActivity {

    private PauseMarkAdapter adapter;
    private ProgressBar bar;
    public RecyclerView recyclerView;
    public TextView tvTitle;
    public SharedPreferences sharedpreferences;
    QuranDatabaseManager quranDatabaseManager;
    Context context;
    private ArrayList<PauseMark> sajdahs = new ArrayList<>();
    /**
     * One entry per list position: a tap at position p stores navigation_indexes[p], for example
     * position 0 stores 17; there are 15 entries, so a position of 15 or more would throw.
     */
    private int[] navigation_indexes = {17, 7, 9, 8, 7, 7, 4, 15, 11, 3, 9, 5, 29, 20, 18};

    /**
     * Only launches the screen; Android builds the real activity through the no-argument
     * constructor.
     */
    public SajdasActivity(Activity activity) {
        Intent intent = new Intent(activity, SajdasActivity.class);
        activity.startActivity(intent);
    }

    public SajdasActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Toolbar parent = (Toolbar) findViewById(R.id.toolbar);
        parent.setContentInsetsAbsolute(0, 0);
        findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        quranDatabaseManager = new QuranDatabaseManager(this);
        context = this;
        // Kept final and open so the click listener can reposition it later.
        final Cursor res = quranDatabaseManager.getSajdas();
        res.moveToFirst();
        // Walks the rows in cursor order; an empty cursor gives an empty list.
        for (int i = 0; i < res.getCount(); i++) {
            String sura_name = quranDatabaseManager.getSuraEnglishName(res.getInt(res.getColumnIndex("sura")));
            sajdahs.add(new PauseMark(res.getInt(res.getColumnIndex("aya")) + "", sura_name));
            res.moveToNext();
        }
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.groupMembersList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setHasFixedSize(true);
        adapter = new PauseMarkAdapter(this, sajdahs);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves to the tapped row, which matches because the list was built in cursor
                // order.
                res.moveToPosition(position);
                Intent i = new Intent(context, ReadingActivity.class);
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The sura and aya become an overall aya number, which is then mapped to its
                // section.
                int section = quranDatabaseManager.getSectionNumberByAya(quranDatabaseManager.getAyaNumberBySuraAndAya(res.getInt(res.getColumnIndex("sura")), res.getInt(res.getColumnIndex("aya"))));
                editor.putInt("READ_OFFLINE_SECTION", section);
                editor.putInt("BOOKMARK_POSITION", navigation_indexes[position]);
                // Stored as "", so the offline-read source is left blank.
                editor.putString("READ_OFFLINE_FROM", "");
                editor.commit();
                // The sajda is read personally, not as the group's next section.
                AppPreferences.setGroupReference(context, "");
                startActivity(i);
                // Closed so that going back from the reader skips this list.
                finish();
            }
        }));
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText(getString(R.string.sajdas_title));
    }


    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dissmissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

}
