/*
 * Lets the user pick one member from a list handed over in the intent, confirm, transfer group
 * ownership to that member, and then leave the group. Two requests run in sequence through
 * ConsumeAPIs. A successful TransferOwnerShipResponse triggers callLeaveGroup, and a successful
 * LeaveGroupResponse posts FinishIndividualGroupActivity, so IndividualGroupActivity closes too.
 * selectedMember is the one piece of shared selection state: the list adapter callbacks set it,
 * and both the OK button and the transfer response read it. The progress bar shows while a request
 * runs and is hidden by its response or by the offline check.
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
import com.solriren.data.models.TransferOwnerShipResponse;
import com.solriren.dialogs.QforDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.MemberListOneSelectAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OwnershipTransferActivity extends AppCompatActivity {

    /**
     * Extra keys for the title and the serialized member list; the group reference travels under
     * the literal key group_reference.
     */
    public static String TITLE = "title";
    public static String MEMBERS_LIST = "memlist";

    public RecyclerView recyclerView;
    public TextView tvTitle;
    public Dialog d;
    private MemberListOneSelectAdapter adapter;
    private ProgressBar bar;
    private EventBus bus = EventBus.getDefault();
    private String title;
    private ArrayList<GroupMember> membersList;
    private String group_reference;
    /**
     * Last member tapped in the list. It stays null until a tap, and while null the OK button only
     * shows a prompt.
     */
    private GroupMember selectedMember;

    /**
     * No-argument constructor the platform uses when it creates this screen.
     */
    public OwnershipTransferActivity() {

    }

    /**
     * Calling this only launches the screen. The platform creates a separate instance, which reads
     * the title, reference and member list back from the extras in onCreate.
     */
    public OwnershipTransferActivity(Activity activity, String group_reference, String title,
                                     ArrayList<GroupMember> membersList) {

        this.title = title;
        this.membersList = membersList;
        this.group_reference = group_reference;
        Intent intent = new Intent(activity, OwnershipTransferActivity.class);
        intent.putExtra(OwnershipTransferActivity.TITLE, title);
        intent.putExtra("group_reference", group_reference);
        // The list is put as a Serializable extra, so GroupMember must be serializable for the
        // launch to succeed.
        intent.putExtra(OwnershipTransferActivity.MEMBERS_LIST, membersList);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Assumes a launch that supplies these extras; if getExtras returns null, these reads
        // throw.
        title = this.getIntent().getExtras().getString(TITLE);
        group_reference = this.getIntent().getExtras().getString("group_reference");
        membersList = (ArrayList<GroupMember>) this.getIntent().getExtras().getSerializable(MEMBERS_LIST);
        // setDisplayOptions replaces every display flag with show-custom only, so the home and up
        // flags below are turned back on afterwards.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.dialog_activities_title);
        this.getSupportActionBar().setElevation(0f);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Any default language containing "ar" gets the Arabic back arrow; every other language
        // gets the English one.
        if (Locale.getDefault().getLanguage().contains("ar"))
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_ar);
        else
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);

        this.setContentView(R.layout.dialog_transfer_ownership);
        recyclerView = (RecyclerView) findViewById(R.id.groupMembersList);
        bar = (ProgressBar) findViewById(R.id.progress);

        TextView btnOk = (TextView) findViewById(R.id.btn_yes);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A transfer is sent only after a member is chosen and the dialog's OK is pressed.
                // The reference sent is the member's group join request reference, not the group
                // reference.
                if (selectedMember != null) {
                    QforDialog dialog = new QforDialog(OwnershipTransferActivity.this,
                            getString(R.string.leave_group),
                            getString(R.string.transfer_owner_confirm) + " \"" + selectedMember.getFull_name() + "\"?");
                    dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callOwnerShipTransfer(selectedMember.getGroup_join_request_reference());
                        }
                    });
                } else {
                    Toast.makeText(OwnershipTransferActivity.this, getString(R.string
                            .select_member_prompt), Toast.LENGTH_SHORT).show();

                }
            }
        });

        bar.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Both callbacks only record the tapped member, so whichever row was tapped last is the
        // one transferred.
        adapter = new MemberListOneSelectAdapter(this, membersList, new OnMemberItemClickedListener() {
            @Override
            public void onRemoveMemberClicked(GroupMember item) {
                selectedMember = item;
            }

            @Override
            public void onTransferOwnershipClicked(GroupMember item) {
                selectedMember = item;
            }
        });

        recyclerView.setAdapter(adapter);


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A null or empty title hides the title view rather than showing blank text.
        if (title != null && !title.equalsIgnoreCase(""))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);


        // Registered once the views exist. It is undone after a leave response or in onDestroy.
        bus.register(this);
    }

    /**
     * Only a "ProcessCompleted" or "RecordSaved" response moves on to leaving the group; any other
     * shows the server message and the screen stays open. selectedMember is set, because a
     * transfer is only requested after a selection.
     */
    @Subscribe
    public void onEventMainThread(final TransferOwnerShipResponse event) {
        // The bar is hidden before the UI-thread work is queued. On success, the next request,
        // leave, uses the group reference from the extras rather than the member's reference.
        dissmissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getType().equalsIgnoreCase("ProcessCompleted") || event.getType()
                        .equalsIgnoreCase("RecordSaved")) {
                    Toast.makeText(OwnershipTransferActivity.this.getApplicationContext(),
                            getString(R.string.owner_transferred) + "\"" + selectedMember.getFull_name() + "\".",
                            Toast.LENGTH_SHORT).show();
                    callLeaveGroup(group_reference);
                } else
                    Toast.makeText(getApplicationContext(), event.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Second step of the flow; ref is the group reference. The LeaveGroupResponse subscriber below
     * handles the step that follows.
     */
    private void callLeaveGroup(String ref) {
        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        this.showProgressDialog();
        // The request is sent through registerDevice together with the stored location and UDID.
        // Missing preferences are sent as empty strings. Nothing is sent when offline, and the
        // progress bar is hidden again.
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.LEAVE_GROUP, ref);

        if (ConsumeAPIs.isNetworkAvailable(this)) {

            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences
                            .getString("longitude", ""),
                    sharedpreferences.getString("UDID", ""));

        } else {
            this.dissmissProgressDialog();
        }

    }

    /**
     * First step of the flow; ref is the selected member's join request reference. It uses the
     * same send path as callLeaveGroup, and when offline it only hides the bar, with no message.
     */
    private void callOwnerShipTransfer(String ref) {
        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        this.showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.TRANSFER_OWNERSHIP, ref);

        if (ConsumeAPIs.isNetworkAvailable(this)) {

            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""),
                    sharedpreferences.getString("longitude", ""),
                    sharedpreferences.getString("UDID", ""));

        } else {
            this.dissmissProgressDialog();
        }

    }

    /**
     * Both helpers post to the UI thread, so they can be called from response handlers running on
     * any thread.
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

    @Subscribe
    public void onEventMainThread(final LeaveGroupResponse event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dissmissProgressDialog();
                // "ProcessCompleted" and "RecordSaved" both count as success. Only then is the
                // group screen told to finish.
                if (event.getType().equalsIgnoreCase("ProcessCompleted") || event.getType()
                        .equalsIgnoreCase("RecordSaved")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.group_left), Toast
                            .LENGTH_SHORT)
                            .show();
                    // IndividualGroupActivity subscribes to this event, unregisters and finishes,
                    // so the user does not return to a group they have left.
                    bus.post(new FinishIndividualGroupActivity());

                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast
                            .LENGTH_SHORT).show();

                // Closes and unregisters this screen whether leaving succeeded or failed.
                bus.unregister(OwnershipTransferActivity.this);
                finish();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, for a screen closed by back as well.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

}
