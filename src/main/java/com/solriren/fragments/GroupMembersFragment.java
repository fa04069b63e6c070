/*
 * Shows one group's details and member list, and handles removing a member or handing over
 * ownership. Each start asks the server for the member list. The host activity then delivers the
 * list through setData and the group description through setInterFragmentData. The screen is built
 * only after both calls have arrived, and shouldShowFragment is the gate between them. A confirmed
 * removal or transfer stores the chosen member in selectedMember, registers the fragment on the
 * event bus and sends a request. The matching response event is handled later and reads the stored
 * member to update the list or show its name.
 */
package com.solriren.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.data.models.GetMemberListResponse;
import com.solriren.data.models.GroupMember;
import com.solriren.data.models.OnMemberItemClickedListener;
import com.solriren.data.models.PendingApproval;
import com.solriren.data.models.RemoveMemberResponse;
import com.solriren.data.models.TransferOwnerShipResponse;
import com.solriren.dialogs.QforDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.FooterAddSection;
import com.solriren.helperClasses.GroupInfoAndPreferences;
import com.solriren.helperClasses.GroupMembersAdapter;
import com.solriren.utils.Utils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupMembersFragment extends Fragment implements
        IndividualGroupActivity.OnGetMemberListResponseListener {

    RecyclerView recyclerView;
    SectionedRecyclerViewAdapter sectionAdapter;
    private OnMemberItemClickedListener mListener;
    /**
     * The last member list delivered through setData. It stays null until then, and both
     * setFragmentNow and the removal handler read it.
     */
    private GetMemberListResponse response;
    TextView tvNomember;
    /**
     * The text passed to the group info section. It stays empty until setInterFragmentData
     * supplies it.
     */
    private String group_description = "";
    /**
     * False until the first of setData or setInterFragmentData arrives. After that, every later
     * call to either one rebuilds the list at once.
     */
    private boolean shouldShowFragment;
    /**
     * Set when a remove or transfer action is tapped. The response handlers read it for the toast
     * text, and the removal handler also uses it to pick the entry to drop.
     */
    private GroupMember selectedMember;
    /**
     * The fragment is registered on this bus only between confirming an action and receiving its
     * answer, or until it detaches.
     */
    private EventBus bus = EventBus.getDefault();
    /**
     * Assigned on each list request.
     */
    private SharedPreferences sharedpreferences;

    public GroupMembersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_mems, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.groupMembersList);
        this.tvNomember = (TextView) view.findViewById(R.id.noMember);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is requested again every time the fragment starts, so the screen is refreshed
        // when the user returns to it. The host must be an IndividualGroupActivity for this cast
        // to succeed.
        requestGroupMembersList(((IndividualGroupActivity) getActivity()).getGroupId());
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The progress dialog is shown even when no network is reported. In that case no request is
     * sent and the dialog is hidden again.
     */
    private void requestGroupMembersList(String referenceId) {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((IndividualGroupActivity) getActivity()).showProgressDialog();
        // The request targets the member list of the group whose id the activity holds.
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.GET_GROUP_MEMBERS_LIST, referenceId);
        if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
            // The stored latitude, longitude and UDID are passed along. Each defaults to an empty
            // string when it was never saved.
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""),
                    sharedpreferences.getString("longitude", ""),
                    sharedpreferences.getString("UDID", ""));
        } else {
            ((IndividualGroupActivity) getActivity()).dissmissProgressDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A removal or transfer confirmed here registered this fragment; no answer reaches it now.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    @Override
    public void setData(GetMemberListResponse response) {
        // A response that arrives while the fragment is not added is dropped, because building the
        // list needs the activity.
        if (isAdded()) {
            this.response = response;
            // Example: if the description arrives first, setInterFragmentData only sets the flag.
            // This call then stores the response and builds the list.
            if (shouldShowFragment) {
                setFragmentNow();
            } else {
                shouldShowFragment = true;
            }
        }
    }

    @Override
    public void setInterFragmentData(String data) {
        group_description = data;
        // This path has no isAdded check, so a second arrival here builds the list with whatever
        // response is stored.
        if (shouldShowFragment) {
            setFragmentNow();
        } else {
            shouldShowFragment = true;
        }
    }

    private void setFragmentNow() {
        // A new adapter is built on every call, with three sections in order: group info, members,
        // and the invite footer.
        sectionAdapter = new SectionedRecyclerViewAdapter();

        // The casts need both lists to be ArrayList instances. Integer.parseInt throws
        // NumberFormatException if the allowed member total is not a whole number string.
        sectionAdapter.addSection(new GroupInfoAndPreferences(getActivity(), ((IndividualGroupActivity) getActivity()).getGroupId(),
                ((IndividualGroupActivity) getActivity()).isMyGroup(),
                (ArrayList<PendingApproval>) response.getPending_approval(),
                (ArrayList<GroupMember>) response.getGroup_members(),
                group_description,
                Integer.parseInt(response.getTotal_allowed_members_in_group())
        ));
        sectionAdapter.addSection(new GroupMembersAdapter(getActivity(), response.getGroup_members(), new OnMemberItemClickedListener() {
            @Override
            public void onRemoveMemberClicked(final GroupMember item) {
                // Stored before the dialog opens, so a later tap on another member replaces the
                // target.
                selectedMember = item;
                // The prompt reads as the remove text, the member's quoted name, the word from,
                // and the quoted group name, followed by a question mark.
                QforDialog dialog = new QforDialog(getActivity(), "", getActivity().getString(R.string.remove_member_prompt) + " \"" + selectedMember.getFull_name() + "\" " + getString(R.string.from) + "  \"" + ((IndividualGroupActivity) getActivity()).getGroupName() + "\" ?");
                dialog.setPositiveButton(getActivity().getString(R.string.remove), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedMember != null) {
                            // Registering before the request is sent means the answer cannot
                            // arrive unheard. The check is needed because EventBus throws if the
                            // same subscriber registers twice.
                            if (!bus.isRegistered(GroupMembersFragment.this)) {
                                bus.register(GroupMembersFragment.this);
                            }
                            // Sends the join request reference of the tapped item, while the
                            // response handler later works with selectedMember.
                            callRemoveMember(item.getGroup_join_request_reference());
                        }
                    }
                });
            }

            @Override
            public void onTransferOwnershipClicked(final GroupMember item) {
                selectedMember = item;
                QforDialog dialog = new QforDialog(getActivity(), getString(R.string.leave_group), getString(R.string.transfer_owner_confirm) + " \"" + selectedMember.getFull_name() + "\"?");
                dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!bus.isRegistered(GroupMembersFragment.this)) {
                            bus.register(GroupMembersFragment.this);
                        }
                        // Sends the reference of the member stored in selectedMember when the
                        // confirmation is tapped.
                        callOwnerShipTransfer(selectedMember.getGroup_join_request_reference());
                    }
                });
            }
        }));

        sectionAdapter.addSection(new FooterAddSection(new FooterAddSection.AddNewGroupClicked() {
            @Override
            public void onAddNewGroupClicked() {
                // Opens the friend invite flow through the activity's callback manager.
                Utils.inviteFriends("", getActivity(), ((IndividualGroupActivity) getActivity()).getCallBackManager());
            }
        }, getString(R.string.invite_friend)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(sectionAdapter);
        // The "no member" label is shown when the member list is null or empty.
        if (response.getGroup_members() != null && response.getGroup_members().size() != 0) {
            tvNomember.setVisibility(View.GONE);
        } else {
            tvNomember.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEventMainThread(final RemoveMemberResponse event) {
        // Unregistering first means each registration receives exactly one removal answer.
        bus.unregister(this);
        ((IndividualGroupActivity)getActivity()).dissmissProgressDialog();
        ((IndividualGroupActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A type of ProcessCompleted or RecordSaved counts as success, in any letter case.
                // Any other type shows the server message instead.
                if (event.getType().equalsIgnoreCase("ProcessCompleted") || event.getType().toLowerCase().equalsIgnoreCase("recordsaved")) {
                    // The member is taken out of the stored response and the list is rebuilt
                    // locally, with no new server request.
                    response.getGroup_members().remove(selectedMember);
                    Toast.makeText(getActivity(), "\"" + selectedMember.getFull_name() + "\" " + getString(R.string.member_removed), Toast.LENGTH_SHORT).show();
                    setFragmentNow();
                } else {
                    Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * The fragment unregisters only on success. After a failure it stays subscribed for later
     * transfer responses until it detaches.
     */
    @Subscribe
    public void onEventMainThread(final TransferOwnerShipResponse event) {
        ((IndividualGroupActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same two success types are checked as in the removal handler.
                if (event.getType().toLowerCase().equalsIgnoreCase("processcompleted") || event.getType().toLowerCase().equalsIgnoreCase("recordsaved")) {
                    Toast.makeText(getActivity(), getString(R.string.owner_transferred) + "\"" + selectedMember.getFull_name() + "\".", Toast.LENGTH_SHORT).show();
                    ((IndividualGroupActivity) getActivity()).dissmissProgressDialog();
                    // On success the fragment unregisters, then leaves the group screen through
                    // the activity's back handling.
                    bus.unregister(GroupMembersFragment.this);
                    ((IndividualGroupActivity) getActivity()).onBackPressed();
                } else {
                    ((IndividualGroupActivity) getActivity()).dissmissProgressDialog();
                    Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Follows the same flow as the list request, but uses the removal action with the member's
     * join request reference. The local preferences variable hides the field.
     */
    private void callRemoveMember(String ref) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((IndividualGroupActivity) getActivity()).showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.REMOVE_MEMBER, ref);
        if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""),
                    sharedpreferences.getString("longitude", ""),
                    sharedpreferences.getString("UDID", ""));
        } else {
            ((IndividualGroupActivity) getActivity()).dissmissProgressDialog();
        }
    }

    /**
     * Follows the same flow as callRemoveMember, using the ownership transfer action.
     */
    private void callOwnerShipTransfer(String ref) {
        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        ((IndividualGroupActivity) getActivity()).showProgressDialog();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(getActivity(),
                ConsumeAPIs.ACTIONS.TRANSFER_OWNERSHIP,
                ref);
        if (ConsumeAPIs.isNetworkAvailable(getActivity())) {

            // The stored location and device id are passed along, each defaulting to an empty
            // string.
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude",
                            ""), sharedpreferences.getString(
                            "longitude", ""),
                    sharedpreferences.getString(
                            "UDID", ""));
        } else {
            ((IndividualGroupActivity) getActivity()).dissmissProgressDialog();
        }
    }


}
