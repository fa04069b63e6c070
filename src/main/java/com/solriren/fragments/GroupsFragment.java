/*
 * Lists the user's own groups and the groups they joined, and lets them open a group or create
 * one. On start the fragment registers on the event bus and asks the server for the list. Each
 * GetGroupsListResponse builds a new sectioned adapter: an owned-groups section, then a footer
 * section that holds the joined groups and a create button. Tapping a group opens
 * IndividualGroupActivity with the group's reference, its name and whether the user owns it.
 * Creating a group first checks package and purchase state held by GroupsActivity. A
 * CreateGroupResponse refreshes both that state and the list.
 */
package com.solriren.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.activity.GroupsActivity;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.CreateGroupResponse;
import com.solriren.data.models.GetGroupsListResponse;
import com.solriren.data.models.Group;
import com.solriren.data.models.OnGroupItemClickedListener;
import com.solriren.data.models.QforCallBack;
import com.solriren.data.models.User_package;
import com.solriren.dialogs.QforCreateGroupDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.FooterAddSection;
import com.solriren.helperClasses.FooterListSection;
import com.solriren.helperClasses.MyGroupsListAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupsFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Created in onAttach and used only to prefill the new group name from the stored user info.
     */
    protected QuranDatabaseManager quranDatabaseManager;
    private SharedPreferences sharedpreferences;
    SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Replaced by a new instance on every list request.
     */
    ConsumeAPIs consumeAPIs;
    EventBus bus = EventBus.getDefault();

    public GroupsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        recyclerView = (RecyclerView) view
                .findViewById(R.id.myGroupslist);

        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        quranDatabaseManager = new QuranDatabaseManager(context);

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, hence the check. Because of the
        // unregister in onStop, events are received only between start and stop.
        if (!bus.isRegistered(GroupsFragment.this)) {
            bus.register(this);
        }
        // The list is fetched on every start, so coming back from a group or from creating one
        // shows current data.
        getMyGroupList();
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Passed to both list sections. It handles taps on owned groups and on joined groups alike.
     */
    private OnGroupItemClickedListener mListener = new OnGroupItemClickedListener() {
        @Override
        public void onGroupClicked(Group item, boolean isMyGroup) {
            Intent i = new Intent(getActivity(), IndividualGroupActivity.class);
            // When the item is null, the activity is still started, but with no extras.
            if (item != null) {
                i.putExtra("group_reference", item.getGroup_id());
                i.putExtra("group_name", item.getGroup_title());
                i.putExtra("is_my_group", isMyGroup);
            }
            startActivity(i);
        }

        // Long clicks are accepted and ignored.
        @Override
        public void onGroupLongClicked(Group item, boolean isMyGroup) {

        }
    };

    @Subscribe
    public void onEventMainThread(final GetGroupsListResponse event) {
        ((GroupsActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GroupsActivity) getActivity()).dissmissProgressDialog();
                // A new adapter is built for each response, so the old sections are dropped
                // entirely.
                sectionAdapter = new SectionedRecyclerViewAdapter();
                sectionAdapter.setHasStableIds(true);
                sectionAdapter.addSection(new MyGroupsListAdapter(getActivity(),
                        event.getMy_groups(), mListener));
                // The footer section carries both the create callback and the joined groups list.
                sectionAdapter
                        .addSection(new FooterListSection(getActivity(),
                                new FooterAddSection.AddNewGroupClicked() {
                                    @Override
                                    public void onAddNewGroupClicked() {
                                        // Nothing happens when the activity holds no package
                                        // information. With no purchase and no user package, the
                                        // activity's own flow runs first, and the dialog opens
                                        // only if it reports 1. The same applies when the group
                                        // package is invalid and the trial was already taken.
                                        // Otherwise the dialog opens directly.
                                        if (((GroupsActivity) getActivity()).getPackageOwned() != null) {
                                            if (((GroupsActivity) getActivity()).getPurchase() == null && ((GroupsActivity) getActivity()).getPackageOwned().getUser_package() == null) {
                                                ((GroupsActivity) getActivity()).createGroupButtonClicked(new QforCallBack() {
                                                    @Override
                                                    public void onResponse(int positionValue) {
                                                        if (positionValue == 1) {
                                                            showCreateGroupDialog();
                                                        }
                                                    }
                                                });
                                            } else if (((GroupsActivity) getActivity()).getPackageOwned().getUser_package() != null && ((GroupsActivity) getActivity()).getPackageOwned().getUser_package().getPackage_properties().getGroup_package_valid().equalsIgnoreCase("false")
                                                    && ((GroupsActivity) getActivity()).getPackageOwned().getUser_package().getPackage_properties().getGroup_trial_already_taken().equalsIgnoreCase("true")) {
                                                ((GroupsActivity) getActivity()).createGroupButtonClicked(new QforCallBack() {
                                                    @Override
                                                    public void onResponse(int positionValue) {
                                                        if (positionValue == 1) {
                                                            showCreateGroupDialog();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Example: a valid group package goes straight to
                                                // the dialog.
                                                showCreateGroupDialog();
                                            }
                                        }
                                    }
                                },
                                event.getJoined_groups(), mListener));

                // setNestedScrollingEnabled is called only on API 21 and later.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    recyclerView.setNestedScrollingEnabled(true);

                recyclerView.setAdapter(sectionAdapter);

                // When the launching Intent carries a non-empty group_reference, the matching
                // group is opened. Ids are compared ignoring case. A match in my groups opens with
                // is_my_group true, and a match in joined groups with false. The reference is then
                // dropped from the Intent, so later list responses do not open the group again.
                if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getString("group_reference") != null && !getActivity().getIntent().getExtras().getString("group_reference").equalsIgnoreCase("")) {
                    boolean groupFound = false;
                    // This loop has no break, so every owned group whose id matches starts its own
                    // activity.
                    for (int x = 0; x < event.getMy_groups().size(); x++) {
                        if (event.getMy_groups().get(x).getGroup_id().equalsIgnoreCase(getActivity().getIntent().getExtras().getString("group_reference"))) {
                            Intent i = new Intent(getActivity(), IndividualGroupActivity.class);
                            i.putExtra("group_reference", getActivity().getIntent().getExtras().getString("group_reference"));
                            i.putExtra("group_name", event.getMy_groups().get(x).getGroup_title());
                            i.putExtra("is_my_group", true);
                            startActivity(i);
                        }
                    }
                    if (!groupFound) {

                        for (int y = 0; y < event.getJoined_groups().size(); y++) {
                            if (event.getJoined_groups().get(y).getGroup_id().equalsIgnoreCase(getActivity().getIntent().getExtras().getString("group_reference"))) {
                                Intent i = new Intent(getActivity(), IndividualGroupActivity.class);
                                i.putExtra("group_reference", getActivity().getIntent().getExtras().getString("group_reference"));
                                i.putExtra("group_name", event.getJoined_groups().get(y).getGroup_title());
                                i.putExtra("is_my_group", false);
                                startActivity(i);
                                // Stops at the first joined group that matches.
                                break;
                            }
                        }
                    }
                    getActivity().getIntent().removeExtra("group_reference");
                }
            }
        });
    }

    private void showCreateGroupDialog() {
        String preWritten = "";
        // Example: a registered user with a stored name gets that name followed by the reading
        // group text. Everyone else gets an empty field.
        if (sharedpreferences.getBoolean("REGISTERED", false) && quranDatabaseManager.getUserInfo().getName() != null) {
            preWritten = quranDatabaseManager.getUserInfo().getName() + " " + getString(R.string.reading_group);
        }
        // No user package, or an empty array, means no more groups may be created. Otherwise its
        // first element is passed to the dialog.
        User_package userPackage = ((GroupsActivity) getActivity()).getPackageOwned().getUser_package();
        if (userPackage != null && userPackage.getPackage_properties().getCan_create_one_more_group().length > 0) {
            // The dialog receives the first element of the allowance array.
            QforCreateGroupDialog dialog = new QforCreateGroupDialog(getActivity(), preWritten, userPackage.getPackage_properties().getCan_create_one_more_group()[0]);
            dialog.show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.cannot_create_group), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The server message is shown whatever the outcome. The package details are then reloaded,
     * because creating a group can change what the user is still allowed to create.
     */
    @Subscribe
    public void onEventMainThread(final CreateGroupResponse event) {
        ((GroupsActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GroupsActivity) getActivity()).dissmissProgressDialog();
                ((GroupsActivity) getActivity()).getMyPackageDetails();
                Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_SHORT).show();
                // The list is requested again so the new group appears.
                getMyGroupList();
            }
        });
    }

    /**
     * Also assigns the sharedpreferences field that showCreateGroupDialog reads. The request is
     * sent only when the network is reported available; otherwise the progress dialog is hidden
     * again.
     */
    private void getMyGroupList() {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((GroupsActivity) getActivity()).showProgressDialog();
        // This request carries no reference, unlike the per-group actions.
        consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.GET_MY_GROUP_LIST);
        if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
            // The stored latitude, longitude and UDID are passed along, each defaulting to an
            // empty string.
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""),
                    sharedpreferences.getString("longitude", ""),
                    sharedpreferences.getString("UDID", ""));
        } else {
            ((GroupsActivity) getActivity()).dissmissProgressDialog();
        }
    }

}
