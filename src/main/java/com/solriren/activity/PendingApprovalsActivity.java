/*
 * Shows a list of pending group join requests and lets the user accept or reject each one through
 * a server call. The constructor that takes an Activity only packs the title, the list, the
 * current member count and the limit into an intent, and onCreate reads them back. Each tap
 * records the chosen item and whether it was an acceptance, shows the progress bar and sends the
 * request. The answer arrives later as a PendingApprovalAcceptRejectResponse event, which removes
 * that item on success, counts confirmed acceptances and rebuilds the adapter. The activity
 * listens for events only between onResume and onPause, and it finishes when the list becomes
 * empty.
 */
package com.solriren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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
import com.solriren.data.models.PendingApproval;
import com.solriren.data.models.PendingApprovalAcceptRejectResponse;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.MemberListPendingApprovalsAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PendingApprovalsActivity extends AppCompatActivity {

    /**
     * Intent extra keys. The launching constructor and onCreate must use the same strings.
     */
    private static String TITLE = "title";
    private static String MEMBERS_LIST = "memlist";
    private static String TOTAL_MEMBERS = "total_members_in";
    private static String LIMIT = "limit_of_members";


    public Dialog d;
    public RecyclerView recyclerView;

    public TextView tvTitle;
    private EventBus bus = EventBus.getDefault();
    private String title;
    private ArrayList<PendingApproval> membersList;
    private MemberListPendingApprovalsAdapter adapter;
    private ProgressBar bar;
    /**
     * The member cap for the group. Before an acceptance is sent, members plus membersAdded is
     * compared with this value.
     */
    private int limit;
    /**
     * Counts acceptances confirmed by the server while this screen is open. It grows only in the
     * response handler, not when a request is sent.
     */
    private int membersAdded;
    private int members;
    /**
     * These hold the item and the action of the latest request sent. The response handler applies
     * the answer to them.
     */
    private PendingApproval selectedMember;
    private boolean memberAccepted;

    public PendingApprovalsActivity() {
        super();

    }

    /**
     * This object is not the screen the user sees. It only puts the arguments into an intent and
     * asks the given activity to start a new instance, which reads them in onCreate.
     */
    public PendingApprovalsActivity(Activity a, String title, ArrayList<PendingApproval> members, int total_group_members, int limit_of_members) {
        super();


        Intent i = new Intent(a, PendingApprovalsActivity.class);
        i.putExtra(TITLE, title);
        i.putExtra(MEMBERS_LIST, members);
        i.putExtra(TOTAL_MEMBERS, total_group_members);
        i.putExtra(LIMIT, limit_of_members);
        a.startActivity(i);


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // requestWindowFeature has to be called before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        // The activity must be started with these extras, as the launching constructor does,
        // because getExtras() returns null otherwise.
        title = getIntent().getExtras().getString(TITLE);
        membersList = (ArrayList<PendingApproval>) getIntent().getExtras().getSerializable(MEMBERS_LIST);
        // getInt returns 0 when a key is missing, so an absent limit blocks every acceptance.
        members = getIntent().getExtras().getInt(TOTAL_MEMBERS);
        limit = getIntent().getExtras().getInt(LIMIT);

        setContentView(R.layout.dialog_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false); // show or hide the default home button
        ab.setDisplayShowCustomEnabled(true); // enable overriding the default toolbar layout
        ab.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)


        // get the toolbar view inside the activity layout
        Toolbar parent = (Toolbar) findViewById(R.id.toolbar);
        // Zero insets let the custom title layout span the whole toolbar width.
        parent.setContentInsetsAbsolute(0, 0);

        findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.groupMembersList);
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(PendingApprovalsActivity.this));
        recyclerView.setHasFixedSize(true);
        adapter = new MemberListPendingApprovalsAdapter(this, membersList, new OnActionApprovals() {
            @Override
            public void onAccepted(PendingApproval item, boolean isAccpeted) {
                if (isAccpeted) {

                    // Example: members 48, membersAdded 1, limit 50 gives 49 < 50, so the request
                    // goes out. After the server confirms it, 50 < 50 is false and the toast is
                    // shown instead.
                    if (((members + membersAdded) < limit)) {
                        callAcceptMemberApproval(item.getGroup_join_request_reference());
                        selectedMember = item;
                        memberAccepted = true;
                    } else
                        Toast.makeText(PendingApprovalsActivity.this, getString(R.string.cannot_add_members), Toast.LENGTH_SHORT).show();
                } else {
                    // Rejections are not checked against the limit.
                    callRejectMemberApproval(item.getGroup_join_request_reference());
                    selectedMember = item;
                    memberAccepted = false;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        tvTitle = (TextView) findViewById(R.id.tvTitle);


        // A null or empty title hides the title view.
        if (title != null && !title.equalsIgnoreCase("")) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means that a response posted while
        // the screen is paused is not delivered here.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar home item is handled the same way as the click listener set in onCreate.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    /**
     * In EventBus 3 the thread is chosen by the annotation, not by the method name. With no mode
     * given it runs on the posting thread, which is why the UI work below goes through
     * runOnUiThread.
     */
    @Subscribe
    public void onEventMainThread(final PendingApprovalAcceptRejectResponse event) {
        // The progress bar is hidden whatever the outcome.
        dissmissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Only these two response types count as success. Any other type shows the
                // server's message and leaves the list unchanged.
                if (event.getType().equalsIgnoreCase("RecordSaved") || event.getType().equalsIgnoreCase("ProcessCompleted")) {
                    if (memberAccepted) {
                        // Resetting the flag stops a later rejection response from counting as an
                        // added member.
                        memberAccepted = false;
                        membersAdded++;
                    }
                    // remove(Object) uses equals on PendingApproval to find the item the adapter
                    // passed to the callback.
                    membersList.remove(selectedMember);
                    if (membersList.size() == 0) {
                        // An empty list closes the screen. The code below still rebuilds the
                        // adapter before the activity goes away.
                        bus.unregister(PendingApprovalsActivity.this);
                        finish();
                    }
                    // The adapter is rebuilt over the shortened list. Its callback keeps the member
                    // limit and records the selection before sending the request.
                    adapter = new MemberListPendingApprovalsAdapter(PendingApprovalsActivity.this, membersList, new OnActionApprovals() {
                        @Override
                        public void onAccepted(PendingApproval item, boolean isAccpeted) {
                            // Example: members 49, membersAdded 1, limit 50 gives 50 >= 50, so the
                            // acceptance is refused with a toast. Rejections always pass.
                            if (isAccpeted && (members + membersAdded) >= limit) {
                                Toast.makeText(PendingApprovalsActivity.this, getString(R.string.cannot_add_members), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            selectedMember = item;
                            memberAccepted = isAccpeted;

                            if (isAccpeted)
                                callAcceptMemberApproval(item.getGroup_join_request_reference());
                            else {
                                callRejectMemberApproval(item.getGroup_join_request_reference());
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else {
                    // On failure the item stays in the list, so the user can try again.
                    Toast.makeText(PendingApprovalsActivity.this, event.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The adapter calls this with the tapped item. The flag is true for accept and false for
     * reject.
     */
    public interface OnActionApprovals {
        public void onAccepted(PendingApproval item, boolean isAccpeted);
    }


    /**
     * The request is sent only when a network is available; otherwise the progress bar is hidden
     * again. Location and UDID come from default preferences, with an empty string when unset.
     */
    private void callAcceptMemberApproval(String group_join_reference) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        showProgressDialog();
        // The action and the join reference go to the constructor. registerDevice is the call made
        // with the stored location and UDID.
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.ACCEPT_MEMBER, group_join_reference);

        if (ConsumeAPIs.isNetworkAvailable(this)) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));

        } else {
            dissmissProgressDialog();
        }
    }


    /**
     * Works like callAcceptMemberApproval but sends REJECT_MEMBER. With no network it only hides
     * the progress bar again, with no message.
     */
    private void callRejectMemberApproval(String group_join_reference) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.REJECT_MEMBER, group_join_reference);

        if (ConsumeAPIs.isNetworkAvailable(this)) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));

        } else {
            dissmissProgressDialog();
        }
    }

    /**
     * The change is posted through runOnUiThread so callers on other threads can use it. On the
     * main thread it runs at once.
     */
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

}
