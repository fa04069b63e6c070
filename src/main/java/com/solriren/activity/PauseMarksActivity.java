/*
 * Shows a static list of pause marks built from three string-array resources, with no network
 * work. onCreate sets up a toolbar with a custom title and reads the three arrays. It then pairs
 * their entries by index into PauseMark items and hands them to a PauseMarkAdapter in a
 * RecyclerView. The progress bar stays hidden.
 */
package com.solriren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.solriren.data.models.PauseMark;
import com.solriren.view_controllers.PauseMarkAdapter;

import java.util.ArrayList;

public class PauseMarksActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public TextView tvTitle;
    private ProgressBar bar;
    private PauseMarkAdapter adapter;
    private ArrayList<PauseMark> pauseMarks = new ArrayList<>();

    public PauseMarksActivity() {

    }

    /**
     * Only launches the screen. The platform builds its own instance through the no-argument
     * constructor.
     */
    public PauseMarksActivity(Activity activity) {

        Intent intent = new Intent(activity, PauseMarksActivity.class);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        // The title and home icon are hidden in favour of the toolbar's custom view. Zero content
        // insets let that view start at the toolbar's edge.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Toolbar parent = (Toolbar) findViewById(R.id.toolbar);
        parent.setContentInsetsAbsolute(0, 0);

        // A view with the platform home id inside the layout acts as the back button.
        findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String[] pauseMarksSymbols = getResources().getStringArray(R.array.stop_marks);
        String[] pauseMarksText = getResources().getStringArray(R.array.stop_marks_texts);
        String[] pauseMarksDesc = getResources().getStringArray(R.array.stop_marks_desc);

        // The arrays are read as parallel lists: item i takes symbol i, text i and description i,
        // so three symbols give three items. The text and description arrays must be at least as
        // long as the symbols array; extra entries are ignored.
        for (int i = 0; i < pauseMarksSymbols.length; i++) {
            pauseMarks.add(new PauseMark(pauseMarksSymbols[i], pauseMarksText[i], pauseMarksDesc[i]));
        }

        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.groupMembersList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list's own size does not depend on its contents, so item changes do not trigger a
        // re-layout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        adapter = new PauseMarkAdapter(this, pauseMarks);

        recyclerView.setAdapter(adapter);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.pause_marks_title));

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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up arrow behaves like back and returns true to consume the click.
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
