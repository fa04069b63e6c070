/*
 * Lets the user search for groups and join one, sending network requests through ConsumeAPIs and
 * receiving their results as events on the default EventBus. onStart registers the fragment and
 * runs an empty search, and each edit of the search box runs another search with the box's full
 * text. A SearchGroupsResponse rebuilds the list as two sections, my groups and all groups, and
 * clicking a row in either asks to join that group. A JoinGroupResponse shows its message and then
 * requests the user's group list. Every handler casts the host to GroupsActivity, so the fragment
 * must be hosted by that activity.
 */
package com.solriren.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.activity.GroupsActivity;
import com.solriren.data.models.Group;
import com.solriren.data.models.JoinGroupResponse;
import com.solriren.data.models.OnGroupItemClickedListener;
import com.solriren.data.models.SearchGroupsResponse;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.FooterAllGroupSection;
import com.solriren.helperClasses.MyGroupsListAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JoinFragment extends Fragment {

	RecyclerView recyclerView;
	SectionedRecyclerViewAdapter sectionAdapter;
	ImageView ivSearch;
	/**
	 * Shared default bus; this fragment receives its subscribed events only between onStart and
	 * onStop.
	 */
	EventBus bus = EventBus.getDefault();
	private Context mCurrentActivity;
	private EditText etSearch;
	private ConsumeAPIs consumeAPIs;
	private SharedPreferences sharedpreferences;

	public JoinFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_join, container, false);
		etSearch = (EditText)view.findViewById(R.id.etSearch);
		sectionAdapter = new SectionedRecyclerViewAdapter();
		recyclerView = (RecyclerView) view.findViewById(R.id.myGroupslist);
		ivSearch = (ImageView)view.findViewById(R.id.ivSearch);

		// Fires after every change, so typing a five-letter word sends five search requests in
		// turn; clearing the box searches with an empty string, the same query onStart uses.
		etSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				callSearchGroup(etSearch.getText().toString());

			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

			}
		});


		return view;
	}

	/**
	 * Builds a SEARCH_GROUPS request for searchString and sends it only when a network is
	 * reported; without one the progress dialog is dismissed at once, since no request is sent.
	 */
	private void callSearchGroup(String searchString){
		((GroupsActivity)getActivity()).showProgressDialog();
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		((GroupsActivity)getActivity()).showProgressDialog();
		consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.SEARCH_GROUPS,searchString);
		if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
			// The stored latitude, longitude and UDID go with the request; any missing key is sent
			// as an empty string.
			consumeAPIs.registerDevice(sharedpreferences
							.getString("latitude", ""),
					sharedpreferences.getString("longitude", ""),
					sharedpreferences.getString("UDID", ""));
		} else {
			((GroupsActivity)getActivity()).dissmissProgressDialog();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCurrentActivity = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Subscribed without a thread mode, so the handler moves to the UI thread through
	 * runOnUiThread before touching views, and dismisses the dialog that callSearchGroup showed.
	 */
	@Subscribe
	public void onEventMainThread(final SearchGroupsResponse event) {
		((GroupsActivity)getActivity()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((GroupsActivity)getActivity()).dissmissProgressDialog();
				// A new local adapter for each response replaces the list's whole content; the
				// sectionAdapter field is not updated.
				SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();

				// First section holds the user's groups, with true passed as the last argument to
				// MyGroupsListAdapter; long clicks are ignored in both sections.
				sectionAdapter.addSection(new MyGroupsListAdapter(getActivity(), event.getMy_groups(), new OnGroupItemClickedListener() {
					@Override
					public void onGroupClicked(Group item, boolean fromMyGroup) {
						callJoinGroup(item);
					}

					@Override
					public void onGroupLongClicked(Group item, boolean fromMyGroup) {

					}
				},true));
				// Second section holds all groups; a click here also joins, whatever fromMyGroup
				// is.
				sectionAdapter.addSection(new FooterAllGroupSection(getActivity(), event.getAll_groups(), new OnGroupItemClickedListener() {
					@Override
					public void onGroupClicked(Group item, boolean fromMyGroup) {
						callJoinGroup(item);
					}

					@Override
					public void onGroupLongClicked(Group item, boolean fromMyGroup) {
					}
				}));

				recyclerView.setHasFixedSize(true);
				// Layout manager and adapter are set again on each response, and setting the
				// adapter swaps out the previous list.
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				recyclerView.setAdapter(sectionAdapter);
			}
		});
	}

	/**
	 * Same send-or-dismiss pattern as callSearchGroup, but with a JOIN_GROUP request carrying the
	 * clicked group's id.
	 */
	private void callJoinGroup(Group item){
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		((GroupsActivity)getActivity()).showProgressDialog();
		consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.JOIN_GROUP, item.getGroup_id());
		if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
			consumeAPIs.registerDevice(sharedpreferences
							.getString("latitude", ""),
					sharedpreferences.getString("longitude", ""),
					sharedpreferences.getString("UDID", ""));
		} else {
			((GroupsActivity)getActivity()).dissmissProgressDialog();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The guard avoids the exception EventBus throws when the same subscriber registers twice.
		if (!bus.isRegistered(this)) {
			bus.register(this);
		}
		// Initial load: an empty search string fills the list each time the fragment starts.
		callSearchGroup("");
	}


	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the register in onStart, so events posted while the fragment is stopped are
		// not delivered to it.
		bus.unregister(this);
	}

	/**
	 * After a join, the response message is toasted and a GET_MY_GROUP_LIST request is sent with
	 * the same location and UDID values, or the dialog is dismissed when there is no network.
	 */
	@Subscribe
	public void onEventMainThread(final JoinGroupResponse event) {
		((GroupsActivity)getActivity()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((GroupsActivity)getActivity()).dissmissProgressDialog();
				Toast.makeText(getActivity(),event.getMessage(),Toast.LENGTH_SHORT).show();
				((GroupsActivity)getActivity()).showProgressDialog();
				sharedpreferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				((GroupsActivity)getActivity()).showProgressDialog();
				consumeAPIs = new ConsumeAPIs(getActivity(), ConsumeAPIs.ACTIONS.GET_MY_GROUP_LIST);

				if (ConsumeAPIs.isNetworkAvailable(getActivity())) {
					consumeAPIs.registerDevice(sharedpreferences
									.getString("latitude", ""),
							sharedpreferences.getString("longitude", ""),
							sharedpreferences.getString("UDID", ""));
				} else {
					((GroupsActivity)getActivity()).dissmissProgressDialog();
				}
			}
		});

	}
}
