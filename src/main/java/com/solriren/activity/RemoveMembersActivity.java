/*
 * Lists a group's members, passed in as intent extras, each with a remove action. A click shows
 * the progress bar, remembers the member in selectedMember and sends a REMOVE_MEMBER request
 * through ConsumeAPIs. The reply arrives as a RemoveMemberResponse on EventBus. On success the
 * member is dropped and the adapter rebuilt. When only one member is left, the screen sends
 * LEAVE_GROUP and posts FinishIndividualGroupActivity. The LeaveGroupResponse then shows a toast,
 * unregisters from the bus and closes the screen. The progress bar's visibility doubles as the
 * busy flag that keeps requests one at a time.
 */
package com.solriren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.solriren.R;
import com.solriren.data.models.FinishIndividualGroupActivity;
import com.solriren.data.models.GroupMember;
import com.solriren.data.models.LeaveGroupResponse;
import com.solriren.data.models.OnMemberItemClickedListener;
import com.solriren.data.models.RemoveMemberResponse;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.MemberListRemoveAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RemoveMembersActivity extends AppCompatActivity {
    /**
     * Intent extra keys, shared by the launching constructor and onCreate.
     */
    public static String TITLE = "title";
    public static String MEMBERS_LIST = "memlist";
    public Dialog d;
    public RecyclerView recyclerView;
    public TextView tvTitle;
    private MemberListRemoveAdapter adapter;
    private String title;
    private String message;
    private ArrayList<GroupMember> membersList;
    private String group_reference;
    private ProgressBar bar;
    private EventBus bus = EventBus.getDefault();

    private GroupMember selectedMember;

    /**
     * Android creates the activity through this no-argument constructor.
     */
    public RemoveMembersActivity() {

    }

    /**
     * Only starts the screen; the fields set here belong to this throwaway instance, so the real
     * activity reads them back from the extras in onCreate.
     */
    public RemoveMembersActivity(Activity activity, String group_reference, String title, ArrayList<GroupMember> membersList) {
        this.title = title;
        this.membersList = membersList;
        this.group_reference = group_reference;
        Intent intent = new Intent(activity, RemoveMembersActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("group_reference", group_reference);
        intent.putExtra(MEMBERS_LIST, membersList);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The screen must be started with extras; getExtras is not checked for null.
        title = getIntent().getExtras().getString(TITLE);
        group_reference = getIntent().getExtras().getString("group_reference");
        // The list travels as a Serializable extra and is cast back to an ArrayList of
        // GroupMember.
        membersList = (ArrayList<GroupMember>) getIntent().getExtras().getSerializable(MEMBERS_LIST);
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
        // Starts hidden; VISIBLE later means a request is in flight and clicks are ignored.
        bar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.groupMembersList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setHasFixedSize(true);
        adapter = new MemberListRemoveAdapter(this, membersList, new OnMemberItemClickedListener() {
            @Override
            public void onRemoveMemberClicked(GroupMember item) {
                // Only one pending removal is tracked, since the response handler uses
                // selectedMember, so a click while the progress bar shows is ignored.
                if (bar.getVisibility() == View.VISIBLE) return;
                selectedMember = item;
                callRemoveMember(item.getGroup_join_request_reference());
            }

            @Override
            public void onTransferOwnershipClicked(GroupMember item) {

            }
        });
        recyclerView.setAdapter(adapter);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // A null or empty title hides the title view instead of showing blank text.
        if (title != null && !title.equalsIgnoreCase("")) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }


        // Registered last, once the adapter and views exist that the response handlers use.
        bus.register(this);

    }

    @Subscribe
    public void onEventMainThread(final RemoveMemberResponse event) {
        dissmissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "ProcessCompleted" counts as success; any other type shows the server's
                // message and closes the screen.
                if (event.getType().equalsIgnoreCase("ProcessCompleted")) {
                    Toast.makeText(RemoveMembersActivity.this, "\"" + selectedMember.getFull_name() + "\" " + getString(R.string.member_removed), Toast.LENGTH_SHORT).show();
                    membersList.remove(selectedMember);
                    // The adapter is rebuilt over the shortened list rather than notified, with
                    // the same click rules as in onCreate.
                    adapter = new MemberListRemoveAdapter(RemoveMembersActivity.this, membersList, new OnMemberItemClickedListener() {
                        @Override
                        public void onRemoveMemberClicked(GroupMember item) {
                            if (bar.getVisibility() == View.VISIBLE) return;
                            selectedMember = item;
                            callRemoveMember(item.getGroup_join_request_reference());
                        }

                        @Override
                        public void onTransferOwnershipClicked(GroupMember item) {
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // Only the owner is left, so the group is left and closed
                    if (membersList.size() == 1) {
                        callLeaveGroup(group_reference);
                        // The group screen is told to close; this screen stays registered until
                        // the leave answer arrives.
                        bus.post(new FinishIndividualGroupActivity());
                    }
                } else {
                    Toast.makeText(RemoveMembersActivity.this, event.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void callRemoveMember(String ref) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Shown before sending, so further remove clicks are ignored until the reply hides it.
        showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.REMOVE_MEMBER, ref);
        // The request is sent through registerDevice, together with location and UDID, only when a
        // network is available; otherwise the progress bar is hidden again.
        if (ConsumeAPIs.isNetworkAvailable(this))
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        else
            dissmissProgressDialog();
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
        // Posted to the UI thread, so it may be called from any thread.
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
            // The toolbar home item acts like back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }


    /**
     * Same pattern as callRemoveMember, with the LEAVE_GROUP action on the group reference.
     */
    private void callLeaveGroup(String ref) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.LEAVE_GROUP, ref);
        if (ConsumeAPIs.isNetworkAvailable(this))
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        else
            dissmissProgressDialog();

    }

    @Subscribe
    public void onEventMainThread(final LeaveGroupResponse event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissProgressDialog();
                // Either "ProcessCompleted" or "RecordSaved" means the group was left.
                if (event.getType().equalsIgnoreCase("ProcessCompleted") || event.getType().equalsIgnoreCase("RecordSaved")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.group_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                // Unregistered here; the isRegistered check in onDestroy then skips a second
                // unregister.
                bus.unregister(RemoveMembersActivity.this);
                finish();
            }

        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, for a screen closed by back or by an error as well.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

}
