/*
 * Shows a fixed-position dialog that cannot be cancelled, offering to create or join a group, and
 * passes the chosen button back to the caller's listener. onCreate binds the three buttons to the
 * dialog itself. onClick forwards create and join clicks to the listener, and the dialog closes
 * after any click.
 */
package com.solriren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solriren.R;

public class CreateOrJoinGroupDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;
	public Dialog dialog;
	public TextView cancel;
	private View.OnClickListener listener;

	/**
	 * The listener must not be null, because both the create and join branches call it. It
	 * receives the clicked view, so the caller tells the two choices apart by the view's id.
	 */
	public CreateOrJoinGroupDialog(Activity activity, View.OnClickListener listener) {
		super(activity);
		this.c = activity;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_or_join_group);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		findViewById(R.id.createGroup).setOnClickListener(this);

		findViewById(R.id.joinGroup).setOnClickListener(this);

		setDialogPosition();
		// Back presses and outside taps do nothing, so the three buttons are the only way to close
		// the dialog.
		setCancelable(false);

	}

	// Top-centred, 15% down the screen, 92% of the screen width
	private void setDialogPosition() {
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.y = (c.getResources().getDisplayMetrics().heightPixels * 15) / 100;
		wlp.width = c.getResources().getDisplayMetrics().widthPixels - (c.getResources().getDisplayMetrics().widthPixels * 8) / 100;
		window.setAttributes(wlp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createGroup:
			listener.onClick(v);
			dismiss();
			break;
		case R.id.joinGroup:
			listener.onClick(v);
			dismiss();
			break;

		case R.id.cancel:
			dismiss();
			break;

		default:
			break;
		}
		dismiss();
	}
}
