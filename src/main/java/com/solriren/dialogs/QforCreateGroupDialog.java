/*
 * Asks for a new group's name and an optional description, then makes a create-group call for the
 * wallet reference given to the constructor. onCreate fills the name field with the pre-written
 * text and wires the two buttons. Pressing yes with an empty name shows an error on the field and
 * keeps the dialog open; otherwise requestCreateGroup runs. That method expects the owning
 * activity to be a GroupsActivity, whose progress dialog it shows and, when offline, hides again.
 */
package com.solriren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.activity.GroupsActivity;
import com.solriren.helperClasses.ConsumeAPIs;

public class QforCreateGroupDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;
	public Dialog d;
	public TextView yes;
	public TextView no;
	private TextInputLayout tlGroupTitle;
	private TextInputLayout tlGroupDesc;
	public EditText groupName;
	public EditText groupDesc;
	private String preWritten;
	private String groupWalletRef;

	private SharedPreferences sharedpreferences;

	/**
	 * preWritten becomes the initial name, and groupWalletRef is passed through unchanged as the
	 * third request argument.
	 */
	public QforCreateGroupDialog(Activity activity, String preWritten,
			String groupWalletRef) {
		super(activity);
		this.c = activity;
		this.preWritten = preWritten;
		this.groupWalletRef = groupWalletRef;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_group_dialog);
		yes = (TextView) findViewById(R.id.btn_yes);
		no = (TextView) findViewById(R.id.btn_no);
		groupName = (EditText) findViewById(R.id.tvGroupTitle);
		groupDesc = (EditText) findViewById(R.id.tvGroupDesc);

		tlGroupTitle = (TextInputLayout) findViewById(R.id.tlGroupTitle);
		tlGroupDesc = (TextInputLayout) findViewById(R.id.tlGroupDesc);

		tlGroupDesc.setHint(c.getString(R.string.group_description));
		tlGroupTitle.setHint(c.getString(R.string.group_name));

		groupName.setText(preWritten);

		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		setDialogPosition();
		setCancelable(false);

	}

	// Top-centred, 15% down the screen, 92% of the screen width
	private void setDialogPosition() {
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The maths is integer. On a screen 1920 pixels high, y is 1920*15/100 = 288. On a screen
		// 1080 pixels wide, the width is 1080 - 8640/100 = 1080 - 86 = 994.
		wlp.y = (c.getResources().getDisplayMetrics().heightPixels * 15) / 100;
		wlp.width = c.getResources().getDisplayMetrics().widthPixels - (c.getResources().getDisplayMetrics().widthPixels * 8) / 100;
		window.setAttributes(wlp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// Only a completely empty name is rejected, so a name made only of spaces is accepted.
			// The description may be empty.
			if (groupName.getText().toString().equalsIgnoreCase("")) {
				groupName.setError(c.getString(R.string.could_not_empty));
			} else {
				requestCreateGroup(groupName.getText().toString(), groupDesc
						.getText().toString(), groupWalletRef);
			}
			break;

		case R.id.btn_no:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * The casts to GroupsActivity throw unless the dialog was built with a GroupsActivity.
	 */
	private void requestCreateGroup(String name, String description,
			String wallateRefId) {
		((GroupsActivity) c).showProgressDialog();
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(c);
		((GroupsActivity) c).showProgressDialog();
		// The request arguments are, in order, the name, the description, the wallet reference and
		// an empty string.
		ConsumeAPIs consume = new ConsumeAPIs(c,
				ConsumeAPIs.ACTIONS.CREATE_GROUP, new String[] { name,
						description, wallateRefId, "" });
		// Without a network nothing is sent, the progress bar is hidden again and the dialog stays
		// open. The stored latitude, longitude and UDID go with the request, as empty strings if
		// they were never saved.
		if (ConsumeAPIs.isNetworkAvailable(c)) {
			consume.registerDevice(
					sharedpreferences.getString("latitude", ""),
					sharedpreferences.getString("longitude", ""),
					sharedpreferences.getString("UDID", ""));
			// On this path the dialog closes at once, but the activity's progress dialog is not
			// hidden here and stays visible.
			dismiss();
		} else {
			((GroupsActivity) c).dissmissProgressDialog();
		}
	}
}
