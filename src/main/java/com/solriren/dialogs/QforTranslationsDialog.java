/*
 * Builds the translation list from the local database, optionally merges the server's list into
 * it, and then reports the user's choice or starts a download. onCreate fills the list and either
 * shows the local entries at once or requests the server list. The server response arrives as a
 * GetTranslationsListResponse event, is merged into the same list and replaces the adapter.
 * Pressing yes sends the chosen position and name to the callback, or starts DownloadService for
 * an entry that exists only on the server. The download path requires the owning activity to be a
 * BaseMenuActivity.
 */
package com.solriren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.activity.BaseMenuActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.GetTranslationsListResponse;
import com.solriren.data.models.QforCallBack;
import com.solriren.data.models.Translation;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.service.DownloadService;
import com.solriren.utils.AppPreferences;
import com.solriren.view_controllers.TranslationsListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lets the user pick a translation. Position 0 turns translations off, then come those in the
 * local database, then any extra ones from the server. The constructor calls show(), so onCreate
 * runs at once and registers the dialog on the default EventBus; dismissing it (onStop)
 * unregisters it.
 */
public class QforTranslationsDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity c;
	public Dialog d;
	public TextView yes, no;
	private View.OnClickListener yesListener, noListener, neutralListener;
	public TextView tvTitle;
	private String title;
	private ProgressBar bar;
	private EventBus bus = EventBus.getDefault();
	private RecyclerView recyclerView;
	private TranslationsListAdapter adapter;
	/**
	 * -1 means nothing has been picked, and the value stays -1 until an item is clicked.
	 */
	private int selected_pos = -1;
	private Translation selected_Translation;
	/**
	 * Shared by both adapters and by the event handler. Entries are only ever appended, so local
	 * indices stay fixed when server entries arrive.
	 */
	private ArrayList<Translation> translations = new ArrayList<>();
	private ArrayList<String> preDownloadedTranslationsNames;
	private ArrayList<String> preDownloadedTranslationsTables;
	private QforCallBack qforCallBack;
	private DownloadManager dm;
	private long enqueue;

	public QforTranslationsDialog(Activity activity, String title,
			QforCallBack callBack) {
		super(activity);
		this.c = activity;
		this.title = title;
		this.qforCallBack = callBack;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_dialog_with_btns);
		// Names and table names come as two parallel lists, which the loop pairs by index. The
		// table list must be at least as long as the name list.
		preDownloadedTranslationsNames = new QuranDatabaseManager(c)
				.getAllTranslationsDisplayNames();
		preDownloadedTranslationsTables = new QuranDatabaseManager(c)
				.getAllTranslationsTableNames();
		// Position 0 turns translations off; the downloaded ones follow it
		translations.add(new Translation(c.getResources().getString(
				R.string.off), ""));
		for (int i = 0; i < preDownloadedTranslationsNames.size(); i++) {
			translations.add(new Translation(preDownloadedTranslationsNames
					.get(i), preDownloadedTranslationsTables.get(i)));
		}
		bar = (ProgressBar) findViewById(R.id.progress);
		yes = (TextView) findViewById(R.id.btn_yes);
		no = (TextView) findViewById(R.id.btn_no);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		bar.setVisibility(View.GONE);
		recyclerView.setLayoutManager(new LinearLayoutManager(c));
		recyclerView.setHasFixedSize(true);
		setDialogPosition();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (title != null && !title.equalsIgnoreCase("")) {
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		setCancelable(false);
		bus.register(this);
		// The local-only list is shown only when there is no network and no stored server
		// response. In every other case the list is fetched, and the adapter is created when the
		// response event arrives.
		if (!ConsumeAPIs.isNetworkAvailable(c)
				&& (AppPreferences.getTranslationsResponse(c)
						.equalsIgnoreCase(""))) {
			Toast.makeText(c,
					c.getString(R.string.translations_first_time_prompt),
					Toast.LENGTH_LONG).show();

			adapter = new TranslationsListAdapter(c, translations,
					new TranslationsListAdapter.OnTranslationsItemClickedListener() {

						@Override
						public void itemClicked(Translation tr, int position) {
							// With 3 downloaded translations, positions 0 to 3 are local and set
							// the button to OK. Position 4 and beyond are server entries and
							// relabel the button as Download.
							if (position > preDownloadedTranslationsNames.size()) {
								setPositiveButton(
										c.getString(R.string.download),
										null);
							} else {
								setPositiveButton(
										c.getString(R.string.ok), null);
							}
							((LinearLayoutManager) recyclerView
									.getLayoutManager())
									.scrollToPosition(position);
							selected_Translation = tr;
							selected_pos = position;
						}
					});
			recyclerView.setAdapter(adapter);
		} else {
			getTranslationsList();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Balances the register call in onCreate, so a closed dialog no longer receives list
		// events.
		bus.unregister(this);
	}

	// Top-centred, 15% down the screen, 92% of the screen width
	private void setDialogPosition() {
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The height is a fixed share of the screen: 1920 / 1.6 = 1200 pixels, which is 62.5
		// percent.
		wlp.height = (int) (c.getResources().getDisplayMetrics().heightPixels / 1.6);

		wlp.y = (c.getResources().getDisplayMetrics().heightPixels * 15) / 100;
		wlp.width = c.getResources().getDisplayMetrics().widthPixels - (c.getResources().getDisplayMetrics().widthPixels * 8) / 100;
		window.setAttributes(wlp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// If nothing has been selected, yes just closes the dialog.
			if (selected_Translation != null) {
				if (selected_pos <= preDownloadedTranslationsNames.size()) {
					// The callback is called twice for a local entry: first with the position,
					// then with the display name.
					qforCallBack.onResponse(selected_pos);
					qforCallBack
							.onResponse(selected_Translation.getTransDisplayName());
				} else if (selected_pos > preDownloadedTranslationsNames.size()
						&& ConsumeAPIs
								.isNetworkAvailable(this.c)) {
					((BaseMenuActivity) this.c).mProgressDialog.show();
					// DownloadService receives the chosen Translation, the position just after the
					// downloaded ones (size + 1, so 4 when 3 exist), and a DownloadReceiver whose
					// Handler is created on the UI thread that runs onClick.
					Intent i = new Intent(this.c, DownloadService.class);
					i.putExtra("object", this.selected_Translation);
					i.putExtra("position",
							this.preDownloadedTranslationsNames.size() + 1);
					i.putExtra("receiver", new BaseMenuActivity.DownloadReceiver(new Handler()));
					c.startService(i);
				} else {
					// Reached when a server-only entry is chosen with no network; nothing is
					// downloaded.
					Toast.makeText(c,
							c.getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (yesListener != null) {
				yesListener.onClick(v);
			}

			// The dialog closes in every yes case, including after a download has been started.
			dismiss();
			break;

		case R.id.btn_no:
			if (noListener != null)
				noListener.onClick(v);
			dismiss();
			break;

		case R.id.btn_neutral:
			if (neutralListener != null)
				neutralListener.onClick(v);
			dismiss();
			break;

		default:
			break;
		}
		dismiss();
	}

	public void setPositiveButton(String string, View.OnClickListener listener) {
		yesListener = listener;
		yes.setText(string);
	}

	/**
	 * An empty label hides the no button, and a null label throws.
	 */
	public void setNegativeButton(String string, View.OnClickListener listener) {
		noListener = listener;
		if (string.equalsIgnoreCase("")) {
			no.setVisibility(View.GONE);
		} else {
			no.setText(string);
		}
	}

	public void setCustomTitle(int resourceId) {

		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(resourceId, null);
		// Unlike QforDialog, the container here is a LinearLayout, so the custom view is stacked
		// above the existing children.
		LinearLayout llLyt = (LinearLayout) findViewById(R.id.llDialogLayout);
		llLyt.addView(v, 0);
		tvTitle.setVisibility(View.GONE);

	}

	/**
	 * Both progress helpers post their work to the activity's UI thread, so they can be called
	 * from any thread.
	 */
	public void showProgressDialog() {
		c.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void dissmissProgressDialog() {
		c.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bar.setVisibility(View.GONE);
			}
		});
	}

	@Subscribe
	public void onEventMainThread(final GetTranslationsListResponse event) {
		// With @Subscribe's default thread mode, the handler runs on whatever thread posted the
		// event, so the merge and the adapter swap are posted to the UI thread.
		c.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dissmissProgressDialog();
				// Add only translations not already listed, matched by display name
				boolean isDuplicate = false;
				// For example, with Off and two local entries listed, a server list of three in
				// which one name matches a local entry (ignoring case) adds two entries, placed
				// after the local ones.
				for (int i = 0; i < event.getTranslations().size(); i++) {
					isDuplicate = false;
					for (int j = 0; j < translations.size(); j++) {
						if (event
								.getTranslations()
								.get(i)
								.getTransDisplayName()
								.equalsIgnoreCase(
										translations.get(j)
												.getTransDisplayName())) {
							isDuplicate = true;
							break;
						}
					}
					if (!isDuplicate) {
						translations.add(event.getTranslations().get(i));
					}
				}
				// A new adapter replaces any earlier one. Its click rule matches the one in
				// onCreate, so server entries sit at positions above the downloaded count.
				adapter = new TranslationsListAdapter(
						QforTranslationsDialog.this.c, translations,
						new TranslationsListAdapter.OnTranslationsItemClickedListener() {

							@Override
							public void itemClicked(Translation tr, int position) {
								if (position > preDownloadedTranslationsNames
										.size()) {
									setPositiveButton(
											c.getString(R.string.download),
											null);
								} else {
									setPositiveButton(
											c.getString(R.string.ok),
											null);
								}

								((LinearLayoutManager) recyclerView
										.getLayoutManager())
										.scrollToPosition(position);
								selected_Translation = tr;
								selected_pos = position;
							}
						});

				recyclerView.setAdapter(adapter);
			}
		});
	}

	/**
	 * Shows the progress bar, then builds a TRANSLATIONS call and hands registerDevice the stored
	 * latitude, longitude and UDID, using empty strings when they are unset. The bar is hidden
	 * again when the list event is handled.
	 */
	private void getTranslationsList() {
		SharedPreferences sharedpreferences;
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(c);

		showProgressDialog();
		ConsumeAPIs consume = new ConsumeAPIs(c,
				ConsumeAPIs.ACTIONS.TRANSLATIONS);
		consume.registerDevice(
				sharedpreferences.getString("latitude", ""),
				sharedpreferences.getString("longitude", ""),
				sharedpreferences.getString("UDID", ""));

	}
}
