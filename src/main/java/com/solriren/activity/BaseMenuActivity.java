/*
 * Provides the shared shell for drawer-based screens: setContentView wraps each subclass layout in
 * a common layout, and onCreate wires the toolbar, drawer, analytics tracker and drawer menu state
 * from the REGISTERED preference and locally stored user info. Drawer selections route to other
 * screens, sharing, rating or logout. Logout clears tokens at once but finishes only when a
 * broadcast arrives. onResume reapplies the chosen language. A background Google account sync
 * stores the profile name and id. Static fields (tracker, context, progress dialog, menu,
 * interstitial) are shared by every screen and reassigned by whichever one was created last.
 */
package com.solriren.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.solriren.R;
import com.solriren.analytics.MyApp;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.UserInfo;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.service.DownloadService;
import com.solriren.utils.AppPreferences;
import com.solriren.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Default preferences, assigned in onCreate; every other method reads it, so none of them may
     * run before onCreate.
     */
    public SharedPreferences sharedpreferences;
    /**
     * Snapshot of REGISTERED taken in onCreate; onResume compares it with the current value to
     * decide whether the screen must be rebuilt.
     */
    public boolean isLoggedIn;
    protected final static int READING_REQUEST_CODE = 100;
    protected final static int RESULT_OK = 200;
    /**
     * Drawer menu of the most recently created screen, since the field is static.
     */
    private static Menu menu;

    //Analytics related Keys start
    public static final String INTENT_GA_NOTIFICATION_CATEGORY = "ga_notification_category";
    /**
     * Extras read by onCreate: an event is sent only when the category extra is present, and
     * action and label may be null.
     */
    public static final String INTENT_GA_NOTIFICATION_ACTION = "ga_notification_action";
    public static final String INTENT_GA_NOTIFICATION_LABEL = "ga_notification_label";

    /**
     * Reassigned in every onCreate; the sendGAEvent overloads use it, so they need an onCreate to
     * have run first.
     */
    public static Tracker GaTracker;

    //Analytics related Keys end

    private static String GOOGLE_USER_DATA = "";

    NavigationView navigationView = null;

    /**
     * Created with the instance; it is passed to the invite helpers and receives every activity
     * result in onActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Non-null only from the moment logout registers it until the broadcast or onDestroy
     * unregisters it.
     */
    private BroadcastReceiver logoutReceiver;

    /**
     * Most recently created screen; DownloadReceiver uses it to rebuild the progress dialog after
     * a download ends.
     */
    public static Context mContext;
    public String languageToLoad, previousLanguage;

    /**
     * One dialog shared by all screens and by DownloadReceiver; initProgressDialog replaces it
     * each time it is called.
     */
    public static ProgressDialog mProgressDialog;

    /**
     * Read by LoadAds to decide whether to show the interstitial right away.
     */
    protected static String previousActivity = "";

    public static InterstitialAd mInterstitialAd;
    public AdRequest adRequest;
    private static boolean adShown = false;


    /**
     * Expects the shared layout to be set already, so a subclass calls setContentView before
     * super.onCreate; otherwise the toolbar and drawer lookups below find nothing.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invite dialog appears once: the flag is cleared right after it is shown.
        if (AppPreferences.shouldShowInviteDialog(this)) {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            Utils.showFaceBookInviteDialog(this, callbackManager);
            AppPreferences.setShowInviteDialog(this, false);
        }
        mContext = this;
        // An empty stored Google id means no profile has been fetched yet, so a sync is started.
        if (AppPreferences.getMyGoogleId(this).equalsIgnoreCase("")) {
            syncGoogleAccount();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only the custom view is shown, which replaces the default title display.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Initialize analytics
        GaTracker = ((MyApp) getApplication())
                .getTracker(MyApp.TrackerName.APP_TRACKER);

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The language used at creation; onResume compares the stored value with it to detect a
        // change made on another screen.
        previousLanguage = sharedpreferences.getString("LANGUAGE", Locale.getDefault().getLanguage());

        // Analytics hits are tied to the user only when a non-empty USER_ID is stored.
        if (!sharedpreferences.getString("USER_ID", "").equals(""))
            GaTracker.set("&uid", sharedpreferences.getString("USER_ID", ""));

        // Screens started from a notification log the event carried in the GA extras.
        if (getIntent().getStringExtra(INTENT_GA_NOTIFICATION_CATEGORY) != null) {
            sendGAEvent(getIntent().getStringExtra(INTENT_GA_NOTIFICATION_CATEGORY), getIntent().getStringExtra(INTENT_GA_NOTIFICATION_ACTION), getIntent().getStringExtra(INTENT_GA_NOTIFICATION_LABEL));
        }

        // Each new screen rebuilds the shared progress dialog with itself as the context.
        initProgressDialog(this);

        MenuItem menuItem;
        menu = navigationView.getMenu();
        // Logged in: the register item is hidden. Logged out: the register item stays visible and
        // logout is hidden.
        isLoggedIn = sharedpreferences.getBoolean("REGISTERED", false);
        if (isLoggedIn) {
            menuItem = menu.findItem(R.id.register);
            menuItem.setVisible(false);
            if (menuItem.isVisible()) {
                menuItem.setVisible(true);
            }
        } else {
            menuItem = menu.findItem(R.id.register);
            if (menuItem.isVisible()) {
                menuItem.setVisible(true);
            }
            menuItem = menu.findItem(R.id.logout);
            if (menuItem.isVisible()) {
                menuItem.setVisible(false);
            }
        }

        // Once the user has rated the app, the rate item is hidden.
        if (AppPreferences.hasRated(this)) {
            menuItem = menu.findItem(R.id.rate);
            if (menuItem.isVisible()) {
                menuItem.setVisible(false);
            }
        }

        // These three items are drawn in the grey used by setNavMenuItemColor.
        menuItem = menu.findItem(R.id.quran_events);
        setNavMenuItemColor(menuItem);

        menuItem = menu.findItem(R.id.upgrade);
        setNavMenuItemColor(menuItem);
        menuItem = menu.findItem(R.id.quran_groups);
        setNavMenuItemColor(menuItem);

        // The header shows a name and picture only when the user is registered and the stored name
        // is non-null; otherwise it keeps its layout defaults.
        View header = navigationView.inflateHeaderView(R.layout.nav_header_new_base_menu);
        TextView text = header.findViewById(R.id.userName_menu);
        ImageView imageView = header.findViewById(R.id.userImage_menu);
        QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(this);
        UserInfo userInfo = quranDatabaseManager.getUserInfo();
        if (sharedpreferences.getBoolean("REGISTERED", false)) {
            if (userInfo.getName() != null) {
                text.setText(userInfo.getName());
                // Picasso shows the user1 drawable while loading and when the picture fails to
                // load.
                Picasso.with(this).load(userInfo.getPicture_path()).placeholder(R.drawable.user1).fit().error(R.drawable.user1).into(imageView);
            }
        }

    }

    /**
     * Keeps one interstitial shared by all screens, created lazily on the base context. It is
     * shown immediately only when arriving from a screen whose previousActivity contains "Quran
     * Reading" into the plan-track or community screen, and a new ad is then requested. Otherwise
     * a load starts unless one is already in progress.
     */
    private void LoadAds() {
        adRequest = new AdRequest.Builder().build();
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(getBaseContext());
            mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
            mInterstitialAd.setAdListener(adListener);
        }
        if (previousActivity.contains("Quran Reading") && (getExtendingActivity() instanceof UserPlanTrackActivity || getExtendingActivity() instanceof CommunityActivity)) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        } else if (!mInterstitialAd.isLoading()) {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shared by the interstitial; all three callbacks do nothing beyond the defaults.
     */
    public static AdListener adListener = new AdListener() {
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLoaded() {
        }
    };

    /**
     * Colors the whole title with a span from 0 to its length and tints the icon with SRC_IN.
     * mutate() gives this item its own drawable state, so other users of the same icon resource
     * keep their color.
     */
    private void setNavMenuItemColor(MenuItem menuItem) {
        SpannableString s = new SpannableString(menuItem.getTitle());
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lightDarkGrey)), 0, s.length(), 0);
        Drawable icon = menuItem.getIcon();
        icon.mutate().setColorFilter(getResources().getColor(R.color.lightDarkGrey), PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(icon);
        menuItem.setTitle(s);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.register) {

            Intent registerIntent = new Intent(this, RegisterActivity.class);
            startActivityForResult(registerIntent, Utils.REGISTER_REQUEST_CODE);
            // The group screen is finished after starting registration, so returning from
            // registration lands on the screen below it.
            if (getExtendingActivity() instanceof IndividualGroupActivity) {
                getExtendingActivity().finish();
            }
        } else if (id == R.id.user_settings) {

            Intent i = new Intent(this, UserSettingsActivity.class);
            startActivityForResult(i, READING_REQUEST_CODE);
        } else if (id == R.id.quran_nav) {
            Intent qIntent = new Intent(this, QuranNavigationActivity.class);
            startActivity(qIntent);
        } else if (id == R.id.about_us) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.invite_friends) {
            Utils.inviteFriends("", this, callbackManager);
        } else if (id == R.id.logout) {

            logout(true);
        } else if (id == R.id.share) {

            // A share is reported to the server only when the chooser actually opened, the network
            // is up and a non-empty Token is stored; SHARE_TYPE 2 is committed first, so saveShare
            // can read it.
            ConsumeAPIs consumeAPIs = new ConsumeAPIs(this);

            if (ShareAboutApp(getString(R.string.share_message))) {
                if (ConsumeAPIs.isNetworkAvailable(this) && sharedpreferences.getString("Token", "").length() > 0) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("SHARE_TYPE", 2);
                    editor.commit();
                    consumeAPIs.saveShare();
                }
            }
        } else if (id == R.id.rate) {
            rateApp();
        } else {

            displayNotification(getString(R.string.pro_feature));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * OK only dismisses, and the negative button opens the friend invite. The positive button is
     * colored after show() because AlertDialog returns its buttons only once the dialog exists.
     */
    public void displayNotification(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.level_heading));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.setNegativeButton(R.string.invite_friends, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.inviteFriends("", BaseMenuActivity.this, callbackManager);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        Button pbutton = alert.getButton(DialogInterface.BUTTON1);
        pbutton.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * When the Facebook SDK is not initialized, it is initialized, the thread waits 500 ms, and
     * the method calls itself again. Tokens are cleared and the device is registered again right
     * away, but REGISTERED is cleared only when the logout broadcast arrives. fromUser decides
     * whether a toast is shown and where the user lands afterwards.
     */
    public void logout(final boolean fromUser) {
        if(FacebookSdk.isInitialized()) {
            if(LoginManager.getInstance() == null) return;

            LoginManager.getInstance().logOut();
        } else {
            FacebookSdk.sdkInitialize(this);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            logout(fromUser);
            return;
        }

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("FB_TOKEN", "");
        editor.putString("Token", "");
        editor.commit();
        ConsumeAPIs consumeAPIs = new ConsumeAPIs(this);
        // Re-registers the device with the stored location and UDID, now that the token is empty.
        consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        // The receiver below waits for this action; until it arrives the user still counts as
        // registered.
        final IntentFilter intentFilter = new IntentFilter("com.solriren.FB_LOGOUT");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("LOGOUT", "Received broadcast");
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (fromUser) {
                    Toast.makeText(BaseMenuActivity.this, getString(R.string.logout_successfully), Toast.LENGTH_LONG).show();
                }

                editor.putBoolean("SHOW_REGISTER", false);
                editor.putBoolean("REGISTERED", false);
                editor.commit();
                // The receiver removes itself, so each logout call handles exactly one broadcast.
                // onDestroy removes it if the screen is gone first.
                unregisterReceiver(this);
                logoutReceiver = null;
                // After logout, a group screen closes, the groups list is replaced by the
                // community screen, a logout the user chose rebuilds the current screen, and any
                // other logout sends the user to registration.
                if (getExtendingActivity() instanceof IndividualGroupActivity) {
                    getExtendingActivity().finish();
                } else if (getExtendingActivity() instanceof GroupsActivity) {
                    Intent comunityIntent = new Intent(BaseMenuActivity.this, CommunityActivity.class);
                    startActivity(comunityIntent);
                    getExtendingActivity().finish();
                } else if (fromUser) {
                    recreate();
                } else {
                    Intent i = new Intent(BaseMenuActivity.this, RegisterActivity.class);
                    startActivityForResult(i, Utils.REGISTER_REQUEST_CODE);
                }
            }
        };
        // Registered through registerAppReceiver, so on newer platforms only this app can deliver
        // the broadcast.
        registerAppReceiver(logoutReceiver, intentFilter);
    }

    /**
     * Looks through the installed handlers of plain-text ACTION_SEND and opens the chooser only if
     * one of five listed packages is among them. Otherwise it shows an error dialog. Returns true
     * only when the chooser was started, which the share drawer item uses to decide whether to
     * report the share. For example, a device whose only text handler is unlisted gets the dialog
     * and a false result.
     */
    public boolean ShareAboutApp(String shareText) {
        boolean showList = false, result = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final List<Intent> intentList = new ArrayList<Intent>();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo rInfo : resInfo) {
            final String packageName = rInfo.activityInfo.packageName;
            if (packageName.equalsIgnoreCase("com.facebook.katana")) {
                showList = true;
            } else if (packageName.equals("com.htc.android.mail")) {
                showList = true;
            } else if (packageName.equals("com.google.android.gm")) {
                showList = true;
            } else if (packageName.equals("com.twitter.android")) {
                showList = true;
            } else if (packageName.equals("com.linkedin.android")) {
                showList = true;
            }
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "SolriRen Application");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (showList) {
            startActivity(Intent.createChooser(intent, getString(R.string.share_on)));
            sendGAEvent("Sharing", "Application Shared to Friend");
            result = true;
        } else {
            builder.setTitle(getString(R.string.share_error)).setMessage(getString(R.string.share_error))
                    .setNeutralButton(getString(R.string.common_ok), null).show();
        }

        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Facebook callback manager first, whatever their request code, so login
        // and invite flows complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Registration rebuilds the screen only if it succeeded. Request 789 opens the groups list
        // only once the user is registered. Every other code, including READING_REQUEST_CODE and
        // the recovery code 1321 from fetchToken, starts a Google account sync again.
        if (requestCode == Utils.REGISTER_REQUEST_CODE) {
            if (sharedpreferences.getBoolean("REGISTERED", false)) {
                recreate();
            }
        } else if (requestCode == 789) {
            if (sharedpreferences.getBoolean("REGISTERED", false)) {
                Intent i = new Intent(this, GroupsActivity.class);
                startActivity(i);
            }
        } else {
            syncGoogleAccount();
        }
    }

    /**
     * Subclasses return themselves; several methods use its type to decide which screen to finish
     * or open.
     */
    abstract public BaseActivity getExtendingActivity();

    /**
     * The three overloads differ only in how many of label and value are set on the event.
     */
    public void sendGAEvent(String Category, String Action, String Label, long Value) {
        GaTracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action)
                .setLabel(Label)
                .setValue(Value)
                .build());
    }

    public void sendGAEvent(String Category, String Action, String Label) {
        GaTracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action)
                .setLabel(Label)
                .build());
    }

    public void sendGAEvent(String Category, String Action) {
        GaTracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action)
                .build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        languageToLoad = sharedpreferences.getString("LANGUAGE", Locale.getDefault().getLanguage());
        if (!previousLanguage.equals(languageToLoad)) {
            previousLanguage = languageToLoad;
            setLocale(languageToLoad);
        } else if (!Locale.getDefault().getLanguage().equals(languageToLoad)) {
            previousLanguage = languageToLoad;
            setLocale(languageToLoad);
        } else if (isLoggedIn != sharedpreferences.getBoolean("REGISTERED", false)) {
            recreate();
        }
    }

    /**
     * Sets sync to 0 in the user settings table, then stores the language, makes it the default
     * locale and updates the base resources. It always ends with recreate(), so callers should
     * expect the screen to be rebuilt.
     */
    public void setLocale(String lang) {
        ContentValues values = new ContentValues();
        values.put("sync", 0);
        new QuranDatabaseManager(this).updateUserSetting(values);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("LANGUAGE", lang);
        editor.commit();
        languageToLoad = lang;
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        recreate();
    }

    /**
     * From API 33 the receiver is registered as not exported, so only this app can send to it;
     * older versions use the plain two-argument form.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen is destroyed before the logout broadcast arrives; the
        // receiver sets the field to null after unregistering itself, so it is never unregistered
        // twice.
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_new_base_menu);
        ViewGroup viewGroup = findViewById(R.id.containerLayout);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(layoutResID, null);
        viewGroup.addView(activityView);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a closed drawer lets back leave the screen, with
        // finish() called after the default handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
            finish();
        }
    }

    /**
     * Builds a horizontal, non-cancelable dialog on a 0–100 scale that starts at 100 and shows the
     * downloading message; it replaces the shared static instance.
     */
    public static void initProgressDialog(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(100);
        mProgressDialog.setMessage(context.getString(R.string.downloading));
    }

    protected void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
            startActivity(rateAppIntent);
        } else {
            Toast.makeText(this, getString(R.string.rate_cancel), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ParcelCreator")
    public static class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Progress arrives under "progress" and an optional text under "message". Below 100
            // the value is set and the dialog is shown if hidden. At 100 it is reset, dismissed
            // and rebuilt on mContext, so the next download starts with a fresh dialog. For
            // example, 40 shows the dialog at 40, and 100 closes it.
            if (resultCode == DownloadService.UPDATE_PROGRESS && mProgressDialog != null) {
                int pageNo = resultData.getInt("progress");
                if (resultData.getString("message") != null)
                    mProgressDialog.setMessage(resultData.getString("message"));
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(pageNo);
                    if (pageNo == 100) {
                        mProgressDialog.setProgress(0);
                        mProgressDialog.dismiss();
                        mProgressDialog.setMessage("");
                        if (mContext != null) {
                            initProgressDialog(mContext);
                        }
                    }
                    if (!mProgressDialog.isShowing() && pageNo != 100)
                        mProgressDialog.show();
                }
            } else if (resultCode == DownloadService.ERROR) {
                // An error dismisses and rebuilds the dialog in the same way as a finished
                // download.
                mProgressDialog.dismiss();
                mProgressDialog.setMessage("");
                if (mContext != null) {
                    initProgressDialog(mContext);
                }
            }
        }
    }

    /**
     * Runs only with a network connection and at least one Google account on the device. The
     * profile fetch runs on an AsyncTask background thread because it does network I/O, and its
     * exceptions are only printed.
     */
    public void syncGoogleAccount() {
        if (ConsumeAPIs.isNetworkAvailable(this)) {
            String[] accountarrs = getAccountNames();
            if (accountarrs.length > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        try {
                            fetchNameFromProfileServer();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Returns the names of all Google-type accounts, in the order AccountManager reports them; the
     * array is empty when there are none.
     */
    private String[] getAccountNames() {
        AccountManager mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType(
                GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    /**
     * Uses the first account's token to request the profile. On 200 it reads and parses the body
     * and stores the name and id. On 401 the token is invalidated, so the next fetchToken has to
     * obtain a new one. Any other status is only logged.
     */
    private void fetchNameFromProfileServer() throws IOException, JSONException {
        String token = fetchToken(getAccountNames()[0]);
        if (token == null) {
            // error has already been handled in fetchToken()
            return;
        }
        URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        int sc = con.getResponseCode();
        if (sc == HttpURLConnection.HTTP_OK) {
            InputStream is = con.getInputStream();
            GOOGLE_USER_DATA = readResponse(is);
            JSONObject object = new JSONObject(GOOGLE_USER_DATA);
            AppPreferences.saveMyGoogleName(this, object.getString("name"));
            AppPreferences.saveMyGoogleId(this, object.getString("id"));
            is.close();
            return;
        } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
            GoogleAuthUtil.invalidateToken(this, token);
            Log.d("Server auth error", "");
        } else {
            Log.d("Server retur: " + sc, "");
        }
    }

    /**
     * Returns null on every failure. A user-recoverable error starts the recovery screen with
     * request code 1321, and onActivityResult then runs syncGoogleAccount again, which retries the
     * whole fetch.
     */
    private String fetchToken(String currentAccountName) {
        String token = null;
        try {
            token = GoogleAuthUtil.getToken(this, currentAccountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
        } catch (GooglePlayServicesAvailabilityException playEx) {
        } catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            startActivityForResult(
                    userAuthEx.getIntent(),
                    1321
            );
        } catch (GoogleAuthException fatalException) {
            // Some other type of unrecoverable exception has occurred.
            Log.d("Unrecoverable error " + fatalException.getMessage(), String.valueOf(fatalException));
        } catch (IOException e) {
            // The call to GoogleAuthUtil.getToken failed.
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Reads in 2048-byte chunks until read returns -1 and decodes the bytes as UTF-8; a 5000-byte
     * body takes reads of 2048, 2048 and 904.
     */
    private static String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Exposes the same manager that onActivityResult forwards results to, so other code can
     * register Facebook callbacks on it.
     */
    public CallbackManager getCallBackManager() {
        return callbackManager;
    }
}
