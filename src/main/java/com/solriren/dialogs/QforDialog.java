/*
 * Shows a general message dialog with up to three buttons, each of which can run a caller-supplied
 * listener before the dialog closes. The constructor calls show(), so onCreate has already bound
 * the views when the constructor returns, and the setter methods can be used straight away. Any
 * button click closes the dialog, whether or not a listener is set.
 */
package com.solriren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.R;

public class QforDialog extends Dialog implements android.view.View.OnClickListener {

	public Activity c;
	public Dialog d;
	public TextView yes, no,neutral;
	private View.OnClickListener yesListener,noListener,neutralListener;
	private String message;
	public TextView tvMessage;
	public TextView tvTitle;
	private String title;

	public QforDialog(Activity activity, String title,
			String message) {
		super(activity);
		this.c = activity;
		this.title = title;
		this.message = message;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_qfor_yes_no);
		yes = (TextView) findViewById(R.id.btn_yes);
		no = (TextView) findViewById(R.id.btn_no);
		neutral = (TextView) findViewById(R.id.btn_neutral);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// A null or empty title sets the title view to GONE, so it takes no space in the layout.
		if(title!=null && !title.equalsIgnoreCase(""))
		{
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}else{
			tvTitle.setVisibility(View.GONE);
		}

		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		neutral.setOnClickListener(this);
		setDialogPosition();
		setCancelable(false);

	}

	// Top-centred, 15% down the screen, 92% of the screen width
	public void setDialogPosition() {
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
		case R.id.btn_yes:
			if(yesListener!=null)
				yesListener.onClick(v);
			dismiss();
			break;

		case R.id.btn_no:
			if(noListener!=null)
				noListener.onClick(v);
			dismiss();
			break;
			
		case R.id.btn_neutral:
			if(neutralListener!=null)
				neutralListener.onClick(v);
			dismiss();
			break;

		default:
			break;
		}
		dismiss();
	}

	/**
	 * Stores the listener to run on yes; the given text replaces the layout's label.
	 */
	public void setPositiveButton(String string, View.OnClickListener listener) {
		yesListener = listener;
		yes.setText(string);
	}
	
	/**
	 * An empty label hides the no button entirely. A null label throws, because equalsIgnoreCase
	 * is called on it.
	 */
	public void setNegativeButton(String string, View.OnClickListener listener) {
		noListener = listener;
		if(string.equalsIgnoreCase("")){
			no.setVisibility(View.GONE);
		
		}else{
			no.setText(string);

		}
	}

	/**
	 * Inserts the inflated layout as the first child of the dialog's RelativeLayout and hides the
	 * plain title view.
	 */
	public void setCustomTitle(int resourceId) {
		
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(resourceId, null);
		RelativeLayout llLyt = (RelativeLayout) findViewById(R.id.llDialogLayout);
		llLyt.addView(v, 0);
		tvTitle.setVisibility(View.GONE);
		
	}

	/**
	 * Makes the neutral button visible first, then hides it again if the label is empty. An empty
	 * label therefore leaves it hidden, whatever its earlier state.
	 */
	public void setNeutralButton(String string, View.OnClickListener listener) {
		neutral.setVisibility(View.VISIBLE);
		neutralListener = listener;
		if(string.equalsIgnoreCase("")){
			neutral.setVisibility(View.GONE);
		}else{
			neutral.setText(string);
		}
		
	}
}
