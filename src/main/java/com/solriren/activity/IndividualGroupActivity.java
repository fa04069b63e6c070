/*
 * Shows one group as two swipeable tabs, stats and info, and feeds their page fragments with
 * server responses that arrive over the default EventBus. Each response subscriber moves onto the
 * UI thread, hides the shared progress bar, and then either pushes data into a page fragment or
 * reacts to the outcome with a toast, a dialog or navigation. Group id, ownership flag and name
 * come from the launching intent's extras. A rename waits in newName, set by nameSetCalled, until
 * an UpdateGroupResponse confirms it. Leaving goes back to GroupsActivity, and a
 * FinishIndividualGroupActivity event closes the screen.
 */
package com.solriren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.solriren.R;
import com.solriren.data.models.FinishIndividualGroupActivity;
import com.solriren.data.models.GetGroupInfoResponse;
import com.solriren.data.models.GetMemberListResponse;
import com.solriren.data.models.LeaveGroupResponse;
import com.solriren.data.models.ToggleGroupNotificationsResponse;
import com.solriren.data.models.UpdateGroupResponse;
import com.solriren.dialogs.QforDialog;
import com.solriren.helperClasses.FragmentAdapterClass;
import com.solriren.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IndividualGroupActivity extends BaseActivity {

    /**
     * Process-wide default bus, also used by OwnershipTransferActivity. It is registered in
     * onCreate and unregistered in onDestroy, so the subscribers below receive events only while
     * this screen exists.
     */
    EventBus bus = EventBus.getDefault();
    TabLayout tabLayout;
    FragmentAdapterClass fragmentAdapter;
    private ProgressBar bar;
    private TextView tvTitle;
    /**
     * Current title. It is empty until onCreate fills it from getGroupName, and a confirmed rename
     * replaces it.
     */
    private String groupName = "";
    /**
     * Pending rename set by nameSetCalled. An UpdateGroupResponse of type RecordSaved applies and
     * clears it; any other response leaves it pending.
     */
    private String newName = "";
    ViewPager viewPager;
    /**
     * Facebook callback manager created in onCreate. Results reach it only through
     * onActivityResult.
     */
    private CallbackManager callBackManager;
    /**
     * Latest group info received, assigned on the UI thread before the fragments are given it.
     */
    private GetGroupInfoResponse groupInfoResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groups);
        super.onCreate(savedInstanceState);
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);

        ImageView back = (ImageView) findViewById(R.id.third_icon);
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // EventBus rejects registering the same subscriber twice, so the check avoids that error.
        if (!bus.isRegistered(this))
            bus.register(this);

        callBackManager = CallbackManager.Factory.create();


        tvTitle = (TextView) findViewById(android.R.id.title);
        findViewById(R.id.app_logo).setVisibility(View.GONE);

        tvTitle.setVisibility(View.VISIBLE);
        // groupName is still empty here, so getGroupName reads the intent's group_name extra, or a
        // fixed fallback string when there are no extras.
        groupName = this.getGroupName();
        tvTitle.setText(groupName);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout1);
        viewPager = (ViewPager) findViewById(R.id.groupsViewPager);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.group_stats)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.group_info)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // One page per tab; the count passed is the two tabs added above.
        fragmentAdapter = new FragmentAdapterClass
                (getSupportFragmentManager(), tabLayout.getTabCount(), false);
        viewPager.setAdapter(fragmentAdapter);
        // With two pages, a limit of 2 keeps both fragments alive, so the subscribers below can
        // push data into either page even while it is off screen.
        viewPager.setOffscreenPageLimit(2);

        // Swipes update the selected tab here, and taps on a tab move the pager in the listener
        // below, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab LayoutTab) {
                viewPager.setCurrentItem(LayoutTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab LayoutTab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab LayoutTab) {

            }
        });
        // The base screen's views are set up after the tabs. The inherited groups view then loses
        // its click handler, so tapping it here does nothing, and takes the lightTeal background.
        super.initView();
        groups.setOnClickListener(null);
        groups.setBackgroundColor(getResources().getColor(R.color.lightTeal));

    }

    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    /**
     * Reads group_reference from the extras; with no extras at all it returns a fixed placeholder
     * string. The result is also the key for this group's stored notification toggle.
     */
    public String getGroupId() {
        return this.getIntent().getExtras() != null ? this.getIntent().getExtras().getString("group_reference")
                : "1234";
    }

    /**
     * False when the intent has no extras or has no is_my_group flag.
     */
    public boolean isMyGroup() {
        return this.getIntent().getExtras() != null ? this.getIntent().getExtras().getBoolean("is_my_group") : false;
    }

    /**
     * Prefers the in-memory name, so after a confirmed rename it returns the new name. Otherwise
     * it returns the group_name extra, or a fixed string when there are no extras.
     */
    public String getGroupName() {
        return !this.groupName.equalsIgnoreCase("") ? this.groupName : this.getIntent().getExtras() != null ? this
                .getIntent().getExtras().getString("group_name") : "QFOR_";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up arrow takes the same path as back and lands on GroupsActivity.
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onEventMainThread(final GetGroupInfoResponse event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Page 0 must implement OnGroupInfoResponseListener and page 1
                // OnGetMemberListResponseListener, or the casts below throw. Page 1 also receives
                // the group description taken from this same response.
                groupInfoResponse = event;
                dissmissProgressDialog();
                ((OnGroupInfoResponseListener) fragmentAdapter.instantiateItem(viewPager, 0)).setData(event);

                // set the data to the description fragment
                ((OnGetMemberListResponseListener) fragmentAdapter.instantiateItem(viewPager,
                        1)).setInterFragmentData(event.getGroup_info().getGroup_description());

            }
        });
    }

    /**
     * Member lists go only to page 1.
     */
    @Subscribe
    public void onEventMainThread(final GetMemberListResponse event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissProgressDialog();
                ((OnGetMemberListResponseListener) fragmentAdapter.instantiateItem(viewPager, 1)).setData(event);
            }
        });

    }

    @Override
    public CallbackManager getCallBackManager() {
        return this.callBackManager;
    }

    public FragmentAdapterClass getFragmentsAdapter() {
        return this.fragmentAdapter;
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    /**
     * Implemented by the page-0 fragment, which receives each group info response.
     */
    public interface OnGroupInfoResponseListener {
        void setData(GetGroupInfoResponse response);
    }

    /**
     * Implemented by the page-1 fragment: setData takes member lists, and setInterFragmentData
     * takes the group description from the group info response.
     */
    public interface OnGetMemberListResponseListener {
        void setData(GetMemberListResponse response);

        void setInterFragmentData(String data);
    }

    /**
     * Back never returns to the previous screen. It always opens GroupsActivity and finishes this
     * one, which is also how a successful leave exits.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(IndividualGroupActivity.this, GroupsActivity.class));
        finish();
    }

    /**
     * Results must be passed to the callback manager, or Facebook SDK flows started from this
     * screen never reach their callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both progress helpers post to the UI thread, so response handlers on any thread can call
     * them; each only changes the visibility of the single bar.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreate.
        bus.unregister(this);
    }

    /**
     * Hides the bar first. Then, on the UI thread, it shows the server message and calls onStart
     * of the page-0 fragment directly, re-running whatever that fragment does on start.
     */
    @Subscribe
    public void onEventMainThread(final UpdateGroupResponse event) {
        dissmissProgressDialog();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(IndividualGroupActivity.this, event.getMessage(), Toast.LENGTH_SHORT).show();
                ((Fragment) fragmentAdapter.instantiateItem(viewPager, 0)).onStart();
                // The title changes only when the save succeeded and a rename is pending. For
                // example, nameSetCalled("Team B") followed by a RecordSaved response sets
                // groupName and the title to Team B and clears newName, while a RecordSaved with
                // no pending name leaves the title alone.
                if (event.getType().equalsIgnoreCase("RecordSaved") && !newName.equalsIgnoreCase("")) {
                    groupName = newName;
                    tvTitle.setText(newName);
                    newName = "";
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(final LeaveGroupResponse event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dissmissProgressDialog();
                // Only ProcessCompleted counts as success here. Success reuses onBackPressed, so
                // the user lands on GroupsActivity.
                if (event.getType().equalsIgnoreCase("ProcessCompleted")) {
                    Toast.makeText(IndividualGroupActivity.this, getString(R.string.group_left), Toast.LENGTH_SHORT)
                            .show();
                    onBackPressed();
                } else
                    Toast.makeText(IndividualGroupActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posted by the screens that leave or delete this group; the group list below shows again.
     */
    @Subscribe
    public void onEventMainThread(FinishIndividualGroupActivity event) {
        bus.unregister(this);
        finish();
    }

    @Subscribe
    public void onEventMainThread(final ToggleGroupNotificationsResponse event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dissmissProgressDialog();
                // Success is ProcessCompleted or RecordSaved, compared without case. The dialog
                // then reflects the stored toggle for this group: "1" shows the on message, and
                // any other value shows the off message.
                if (event.getType().equalsIgnoreCase("ProcessCompleted") || event.getType().toLowerCase()
                        .equalsIgnoreCase("recordsaved")) {
                    if (AppPreferences.getAdminGroupNotificationsToggle(IndividualGroupActivity.this, getGroupId())
                            .equalsIgnoreCase("1")) {
                        QforDialog dialog = new QforDialog(IndividualGroupActivity.this, "",
                                getString(R.string.notification_toggle_on));
                        dialog.setNegativeButton("", null);

                    } else {
                        QforDialog dialog = new QforDialog(IndividualGroupActivity.this, "",
                                getString(R.string.notification_toggle_off));
                        dialog.setNegativeButton("", null);


                    }
                } else {
                    // The flip below works like this: a stored "1" becomes "0", and "0" or any
                    // other value becomes "1".
                    Toast.makeText(IndividualGroupActivity.this, event.getMessage(), Toast.LENGTH_SHORT).show();
                    // the request failed, so revert the locally stored toggle state
                    if (AppPreferences.getAdminGroupNotificationsToggle(IndividualGroupActivity.this, getGroupId())
                            .equalsIgnoreCase("1"))
                        AppPreferences.setAdminGroupNotificationsToggle(IndividualGroupActivity.this, getGroupId(),
                                "0");
                    else
                        AppPreferences.setAdminGroupNotificationsToggle(IndividualGroupActivity.this, getGroupId(),
                                "1");

                }

            }
        });
    }

    /**
     * Stores a name to apply later. It takes effect only when the next UpdateGroupResponse is
     * RecordSaved, so it must be called before that response arrives.
     */
    public void nameSetCalled(String name) {
        this.newName = name;
    }

}
