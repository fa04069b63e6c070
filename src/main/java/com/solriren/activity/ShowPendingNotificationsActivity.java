/*
 * Shows the notifications for one group, named by the group_reference extra, with the adapter
 * given that reference to fill its rows. When the screen is destroyed, it resets the stored
 * notifications for that group through AppPreferences.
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
import com.solriren.helperClasses.ShowPendingNotificationsAdapter;
import com.solriren.utils.AppPreferences;

public class ShowPendingNotificationsActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    private ProgressBar bar;
    private String refID;

    /**
     * Only launches the screen; the refID set here belongs to this throwaway instance, so onCreate
     * reads it again from the extras.
     */
    public ShowPendingNotificationsActivity(Activity activity, String ref) {
        this.refID = ref;
        Intent intent = new Intent(activity, ShowPendingNotificationsActivity.class);
        intent.putExtra("group_reference", refID);
        activity.startActivity(intent);
    }

    public ShowPendingNotificationsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The screen must be started with extras; a missing reference reaches both the adapter and
        // the reset in onDestroy.
        refID = getIntent().getExtras().getString("group_reference");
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
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.groupMembersList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setHasFixedSize(true);

        // The adapter gets only the context and the group reference and supplies its own rows.
        ShowPendingNotificationsAdapter adapter = new ShowPendingNotificationsAdapter(this, refID);
        recyclerView.setAdapter(adapter);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.group_notifications));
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

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including recreation after a configuration change, and happens
        // before super.onDestroy.
        AppPreferences.resetNotifications(this, refID);
        super.onDestroy();
    }
}
