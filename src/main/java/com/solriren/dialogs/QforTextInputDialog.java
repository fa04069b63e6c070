/*
 * Collects one line of text, capped at a maximum length, and passes it to a QforCallBack. onCreate
 * sets the hint, the title and any pre-written text. Pressing yes with an empty field shows an
 * error and leaves the dialog open; otherwise the callback receives the text and the dialog
 * closes. Pressing no only closes the dialog.
 */
package com.solriren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.models.QforCallBack;

public class QforTextInputDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;
	public Dialog d;
	public TextView yes;
	public TextView no;
	private TextInputLayout tlInput;
	private EditText etInput;
	private String preWritten;
	private QforCallBack callback;
	private String title;
	private TextView tvTitle;
	private String hint;
	/**
	 * This default is used only until the constructor overwrites it with its own argument.
	 */
	private int maxLength = 200;

	/**
	 * preWritten must not be null, because onCreate calls equalsIgnoreCase on it.
	 */
	public QforTextInputDialog(Activity activity, String title, String hint,
			String preWritten, QforCallBack callBack, int maxLength) {
		super(activity);
		this.c = activity;
		this.title = title;
		this.hint = hint;
		this.callback = callBack;
		this.preWritten = preWritten;
		this.maxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_text_input);
		yes = (TextView) findViewById(R.id.btn_yes);
		no = (TextView) findViewById(R.id.btn_no);
		etInput = (EditText) findViewById(R.id.etInput);
		// The filter stops typing or pasting beyond maxLength characters. For example, with 200, a
		// 250-character paste keeps only its first 200 characters.
		etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });

		tlInput = (TextInputLayout) findViewById(R.id.tlInput);
		tlInput.setHint(hint);

		// The "no description" placeholder is not offered as editable text
		if (!preWritten.equalsIgnoreCase(c
				.getString(R.string.no_description_found))
				&& !preWritten.equalsIgnoreCase("")) {
			etInput.setText(preWritten);
		}
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// A null or empty title hides the title view.
		if (title != null && !title.equalsIgnoreCase("")) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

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
		wlp.y = (c.getResources().getDisplayMetrics().heightPixels * 15) / 100;
		wlp.width = c.getResources().getDisplayMetrics().widthPixels - (c.getResources().getDisplayMetrics().widthPixels * 8) / 100;
		window.setAttributes(wlp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// Only an entirely empty field is rejected; whitespace counts as input.
			if (etInput.getText().toString().equalsIgnoreCase("")) {
				etInput.setError(c.getResources().getString(
						R.string.could_not_empty));
			} else {
				callback.onResponse(etInput.getText().toString());
				dismiss();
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
	 * yes is bound in onCreate, and the constructor does not call show(), so this setter works
	 * only after the dialog has been shown.
	 */
	public void setPositiveButton(String string, View.OnClickListener listener) {
		yes.setText(string);
	}

	/**
	 * The same precondition as setPositiveButton applies, because no is also bound in onCreate.
	 */
	public void setNegativeButton(String string, View.OnClickListener listener) {
		no.setText(string);
	}
}
