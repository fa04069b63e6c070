/*
 * Shows one numbered reading section of aya rows at a time in a list and records each finished
 * section with the seconds spent on it. getSection picks the source: a section the server assigns
 * through ConsumeAPIs, answered by a broadcast, or a local one chosen by the READ_OFFLINE_SECTION
 * pointer or by the last read section; both paths end in viewSection, which loads the Cursor,
 * builds the row adapter and restarts the reading timer. The Read more button calls loadMore and
 * the Save button calls saveDataAndExit; each writes a ReadSection, moves the offline pointer and
 * then shows another section or opens the plan tracking screen. When READ_OFFLINE_FROM names sura
 * or juz, the list is widened to the start of that sura or juz, records are also logged per sura
 * or juz, and a scroll or pull at the bottom loads the next part. Shared preferences carry most of
 * the state between these steps, and each row offers bookmark and share actions behind a swipe.
 */
package com.solriren.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solriren.R;
import com.solriren.data.models.BookMark;
import com.solriren.data.models.FinishReadingActivity;
import com.solriren.data.models.MetaDataIndex;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.UserInfo;
import com.solriren.data.models.UserSettings;
import com.solriren.dialogs.QforDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppPreferences;
import com.solriren.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Extends BaseActivity, from which sharedpreferences, quranDatabaseManager, consumeAPIs,
 * mReceiver, buttonReading and the analytics and receiver helpers used below are inherited;
 * initView must have run before any load, because viewSection reads userSettings, reading_type and
 * the footer buttons.
 */
public class ReadingActivity extends BaseActivity {

    private static final String TAG = "ReadingActivity";
    /**
     * Static, so these values outlive one instance within the process, for example across the
     * recreate() after login. lastFetchedSection is the section now shown, sectionTotalAyas its
     * own row count before any widening, sura_start and sura_end the aya numbers shown in the
     * header, and reset_offline a sura or juz index whose tracking is reset once, 0 meaning none.
     */
    private static int current_sura = 0,lastFetchedSection = 0,
            sectionTotalAyas=0, sura_start=0 ,sura_end=0
            ,reset_offline=0;
    /**
     * listPosition is the first visible row saved in onPause and restored when a section is
     * redisplayed; resumePosition is how many rows of a widened sura or juz list lie before the
     * section; scrollResume is the row to show after a scroll load. startId and end_id are the
     * first and last _id of the shown rows, and start_id and _end_id are copies of them taken in
     * onPause for onActivityResult.
     */
    private int listPosition = 0,resumePosition=0,
            scrollResume=0 ,start_id=0
            ,end_id=0,startId=0,_end_id;
    /**
     * flag_loading stays true until viewSection finishes and again while a scroll load waits, so
     * the scroll and pull handlers do not start a second load.
     */
    public boolean flag_loading =true, canScroll=false;
    private UserSettings userSettings;
    Activity context;
    private Typeface noor_e_hira_font,noor_e_huda_font,pdms_font,mshq_font;
    /**
     * Milliseconds when the current section was first shown; 0 means the timer is stopped.
     * loadMore and saveDataAndExit turn it into seconds and set it back to 0, and viewSection
     * starts it only when it is 0.
     */
    long reading_start_time=0;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    Button readMore,saveExit;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    public EventBus bus = EventBus.getDefault();
    private ReadSection readSection;
    /**
     * Juz found from the first row's _id and sura of the first row; their index, start, end and
     * aya count drive the widening, the splitting of juz records and the end-of-list checks.
     */
    private MetaDataIndex currentJuz,currentSura;
    /**
     * The cursor behind the list; the activity owns it, closes it before loading another and in
     * onDestroy, and the row handlers move it to their own position before each read.
     */
    private Cursor read;
    private int readingType = 0,readingFrom=0; // 0: local, 1: offline section navigation, 2: online
    ImageView reading_type;
    /**
     * Kept so onConfigurationChanged can reposition whichever dialog is still showing.
     */
    QforDialog connectDialog = null;
    QforDialog rateDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty READ_OFFLINE_FROM means plain section reading, which uses quran_reading_simple
        // and leaves mSwipyRefreshLayout unset; sura or juz reading uses quran_reading and finds
        // the SwipyRefreshLayout.
        if(sharedpreferences.getString("READ_OFFLINE_FROM","").equals("")){
            setContentView(R.layout.quran_reading_simple);
        }
        else{
            setContentView(R.layout.quran_reading);
            mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        }
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        reading_type = (ImageView) findViewById(R.id.third_icon);
        // Logs the move into this screen once, using the label of the previous screen, and then
        // leaves a prefix that the next screen's event completes.
        if(!previousActivity.contains("Quran Reading")){
            sendGAEvent("User Flow", "Change Screen", previousActivity + "Quran Reading");
            previousActivity = "Quran Reading to ";
        }
        // A sura or juz index whose tracking is reset the next time that sura or juz is saved; 0
        // when the extra is absent.
        reset_offline = getIntent().getIntExtra("RESET_SURA_OR_JUZ",0);
        context=this;
        bus.register(this);
        initView();
        checkLevelNotification();
        // Runs after initView, so it overrides the readingFrom that a synchronous first load set;
        // a later server answer can still set readingFrom to 2 in viewSection.
        if(sharedpreferences.getInt("READ_OFFLINE_SECTION",0)!=0){
            readingType =1;
            readingFrom =1;

        }
    }

    @Override

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(connectDialog!=null && connectDialog.isShowing()){
            connectDialog.setDialogPosition();
        }
        if(rateDialog!=null && rateDialog.isShowing()){
            rateDialog.setDialogPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public BaseActivity getExtendingBaseActivity(){
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Prepares fonts, the API helper, the list header and footer and the button labels, then shows
     * the first section and wires the three buttons; the first section comes from history when one
     * was picked, otherwise from getSection.
     */
    @Override
    protected void initView() {
        super.initView();
        userSettings = quranDatabaseManager.getUserSettings();
        // A font that fails to load is only printed, and its Typeface field stays null.
        try{
            //Fonts Assets
            pdms_font = Typeface.createFromAsset(getAssets(), "fonts/PDMS_Saleem_QuranFont-signed.ttf");
            noor_e_hira_font = Typeface.createFromAsset(getAssets(), "fonts/noorehira.ttf");
            mshq_font = Typeface.createFromAsset(getAssets(),"fonts/MSHQ.TTF");
            noor_e_huda_font = Typeface.createFromAsset(getAssets(),"fonts/noorehuda.ttf");
        }catch (Exception e){
            e.printStackTrace();
        }
        consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.READING);
        // Starts with no server section; the broadcast handlers read this field and fall back to a
        // local section while it is null.
        consumeAPIs.readSection = null;

        // Disable Reading Button, Change Reading Button Background
        buttonReading.setOnClickListener(null);
        // The reading tab is this screen, so its button gets no listener and a highlight colour
        // instead.
        buttonReading.setBackgroundColor(getResources().getColor(R.color.lightTeal));

        // Find ListView to populate
        ListView myList = (ListView) findViewById(R.id.ayasListView);

        // The footer carries the Read more and Save buttons and the scroll-load views; the header
        // carries the sura name and aya range that getView fills in.
        View readMorefooter = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.readmore_button_layout, null, false);
        myList.addFooterView(readMorefooter);

        View suraHeading = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sura_heading, null, false);
        myList.addHeaderView(suraHeading);

        saveExit = (Button) findViewById(R.id.saveReading);
        readMore = (Button) findViewById(R.id.readMore);
        // Any non-zero offline pointer turns the two buttons into previous and next, and
        // READ_OFFLINE_FROM narrows the labels to sura or juz.
        if(sharedpreferences.getInt("READ_OFFLINE_SECTION",0)!=0) {
            saveExit.setText(getString(R.string.previous));
            readMore.setText(getString(R.string.next));
            if(sharedpreferences.getString("READ_OFFLINE_FROM","").equals("sura")){
                saveExit.setText(getString(R.string.previous_surah));
                readMore.setText(getString(R.string.next_surah));
            }
            else if(sharedpreferences.getString("READ_OFFLINE_FROM","").equals("juz")){
                saveExit.setText(getString(R.string.previous_juz));
                readMore.setText(getString(R.string.next_juz));
            }
        }


        // A section picked from history is shown locally right away, and both history keys are
        // reset so a later start goes through getSection; loadMore clears the flag as well.
        if(sharedpreferences.getBoolean("HISTORY_ITEM_CLICKED",false)){
            viewSection(sharedpreferences.getInt("HISTORY_SECTION",0));
            SharedPreferences.Editor mEditor = sharedpreferences.edit();
            mEditor.putInt("HISTORY_SECTION",0);
            mEditor.putBoolean("HISTORY_ITEM_CLICKED",false);
            mEditor.commit();
        }
        else {
            getSection();
        }

        // Saves the current section and shows the next one.
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(true, false);
            }
        });

        // Counts the press toward the login prompt; checkAndShowRateNowDialog with true ends in
        // saveDataAndExit either directly or from one of the dialog's buttons.
        saveExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.incrementReadMoreCount(context);
                checkAndShowRateNowDialog(true);
            }
        });

        // Toggles between server and local reading. From a local section it asks the server for a
        // section; from a server section it only marks local reading, so the next getSection reads
        // locally while the list stays as it is.
        reading_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readingFrom!=2) {
                    if (ConsumeAPIs.isNetworkAvailable(context)) {
                        // The answer to this request arrives as a com.solriren.ConsumeAPI
                        // broadcast with state and ApiResponse extras, handled by the receiver
                        // registered below.
                        consumeAPIs.registerDevice(sharedpreferences.getString("latitude",""), sharedpreferences.getString("longitude",""), sharedpreferences.getString("UDID",""));
                        IntentFilter commFilter = new IntentFilter("com.solriren.ConsumeAPI");
                        if(readMore!=null) {
                            readMore.setClickable(false);
                            saveExit.setClickable(false);
                        }
                        // List and buttons stay blocked until the broadcast answers. On success,
                        // viewSection re-enables them and unregisters the receiver; a failure does
                        // both at the end of onReceive.
                        reading_type.setVisibility(View.GONE);
                        findViewById(R.id.ayasListView).setVisibility(View.INVISIBLE);
                        findViewById(R.id.progress).setVisibility(View.VISIBLE);
                        mReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                Log.d(TAG, "Received broadcast");
                                String state = intent.getStringExtra("state");
                                String responseMessage = intent.getStringExtra("ApiResponse");

                                if (state.equals("error")) {
                                    Log.e(TAG, "Error");
                                    // An invalid token for a registered user ends the session with
                                    // logout(false); any other error is reported as no connection,
                                    // and the local list is shown again.
                                    if(responseMessage.toLowerCase().contains("InvalidTokenProvided".toLowerCase()) && sharedpreferences.getBoolean("REGISTERED",false)){
                                        Toast.makeText(ReadingActivity.this, getString(R.string.fb_session_expired), Toast.LENGTH_LONG).show();
                                        logout(false);
                                    }
                                    else{
                                        Toast.makeText(ReadingActivity.this, getString(R.string.internet_unavailable), Toast.LENGTH_LONG).show();
                                    }
                                    findViewById(R.id.ayasListView).setVisibility(View.VISIBLE);
                                    findViewById(R.id.progress).setVisibility(View.GONE);

                                } else {
                                    // A server section clears all offline keys, so later
                                    // getSection calls go to the server, restores the plain button
                                    // labels and shows it; viewSection sets readingFrom to 2 and
                                    // unregisters this receiver.
                                    readSection = consumeAPIs.readSection;
                                    if(readSection!=null){
                                        SharedPreferences.Editor mEditor = sharedpreferences.edit();
                                        mEditor.putBoolean("READ_OFFLINE", false);
                                        mEditor.putInt("READ_OFFLINE_SECTION", 0);
                                        mEditor.putString("READ_OFFLINE_FROM", "");
                                        mEditor.commit();
                                        readMore.setText(getString(R.string.read_more));
                                        saveExit.setText(getString(R.string.save_and_exit));
                                        viewSection(readSection.getNumber());
                                        Toast.makeText(ReadingActivity.this, getString(R.string.connected_with_online), Toast.LENGTH_LONG).show();
                                    }
                                    else{
                                        Toast.makeText(ReadingActivity.this, getString(R.string.internet_unavailable), Toast.LENGTH_LONG).show();
                                        findViewById(R.id.ayasListView).setVisibility(View.VISIBLE);
                                        findViewById(R.id.progress).setVisibility(View.GONE);
                                    }
                                }
                                reading_type.setVisibility(View.VISIBLE);
                                // Only a section shown from the server sets readingFrom to 2.
                                if (readingFrom != 2) {
                                    readMore.setClickable(true);
                                    saveExit.setClickable(true);
                                    unregisterReceiver(this);
                                }
                            }
                        };
                        registerAppReceiver(mReceiver, commFilter);


                    }
                    else{
                        Toast.makeText(ReadingActivity.this, getString(R.string.internet_unavailable), Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    // Back to local reading: the icon changes, the server section is dropped and
                    // READ_OFFLINE makes getSection choose a local section next time; readingType
                    // 0 goes into the next saved record.
                    reading_type.setImageDrawable(getResources().getDrawable(R.drawable.reading_offline));
                    readSection =null;
                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                    mEditor.putBoolean("READ_OFFLINE", true);
                    mEditor.commit();
                    readingType=0;
                    readingFrom=0;
                    Toast.makeText(ReadingActivity.this, getString(R.string.offline_reading), Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    /**
     * Closes the shown section and moves on. It sends the time spent, writes a ReadSection,
     * advances the offline pointer and, unless isEnd, fetches the next section. fromUser marks a
     * Read more press, which also runs the rate, level, daily target and login checks; the scroll
     * load passes false.
     */
    public void loadMore(boolean fromUser,boolean isEnd){
        if(fromUser){
            checkAndShowRateNowDialog(false);
        }
        // Whole seconds since the section was shown; for example 1,000,000 ms to 1,095,500 ms
        // gives 95.
        long timeSpent = (System.currentTimeMillis() - reading_start_time) / 1000;
        sendGAEvent("User Flow", "Read More", "Section Read: "+lastFetchedSection);
        sendGAEvent("Reading", "Total Time In Reading", "Section: "+lastFetchedSection+", Time: "+timeConversion((int) timeSpent), timeSpent);
        // Zeroing the timer makes viewSection restart it and restore position from scrollResume or
        // resumePosition instead of listPosition.
        reading_start_time =0;
        listPosition = 0;
        start_id=0;
        // A server section keeps its own record, marked reading type 2, and the helper's copy gets
        // the time and an unfinished flag, which saveDataAndExit sets to 1 instead. A local
        // section gets a new record built from the shown range.
        if(readSection!=null){
            readSection.setTime_spent(timeSpent);
            readSection.setReading_type(2);
            if(consumeAPIs.readSection!=null) {
                consumeAPIs.readSection.setTime_spent(timeSpent);
                consumeAPIs.readSection.setIsFinish(0);
            }
        }
        else {
            readSection = new ReadSection(0, lastFetchedSection, sectionTotalAyas, startId, end_id, readingType,false);
            readSection.setTime_spent(timeSpent);
        }
        // Without a network the record is stored as local: section id 0, not synced, and
        // readingType in place of the 2 set above.
        if(!ConsumeAPIs.isNetworkAvailable(ReadingActivity.this)){
            readSection.setSectionId(0);
            readSection.setIsSynced(false);
            readSection.setReading_type(readingType);
        }
        quranDatabaseManager.insertReadSection(readSection);
        // Moves the offline pointer to the next section, wrapping 556 to 1; nothing changes when
        // no pointer is set.
        checkandSaveOfflineReadSection(lastFetchedSection+1,false);

        // With isEnd the list keeps showing the section just saved.
        if(!isEnd)getSection();
        checkDailyFirstRead();
        if(fromUser){
            checkLevelNotification();
            checkDailyTargetNotification();
            AppPreferences.incrementReadMoreCount(context);
            // The counter is raised on every Read more and Save press; once it passes 4 for an
            // unregistered user a login dialog is built and the counter is reset.
            if (AppPreferences.getReadMoreCount(context) > 4 && !sharedpreferences.getBoolean("REGISTERED",false)) {
                connectDialog =  new QforDialog(this, getString(R.string.connect), getString(R.string.login_trial_prompt));
                connectDialog.setPositiveButton(getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                performLogin();
                            }
                        });
                AppPreferences.resetReadMoreCount(context);
            }
        }

        // After a section opened from history is finished, the history flag no longer applies.
        if(sharedpreferences.getBoolean("HISTORY_ITEM_CLICKED",false))
            sharedpreferences.edit().putBoolean("HISTORY_ITEM_CLICKED",false).commit();

    }
    /**
     * Starts a Facebook login by clicking a LoginButton created in code. The login result comes
     * back through onActivityResult, which forwards it to callbackManager, so registering the
     * callback after performClick still receives it. On success the token is stored and the device
     * registered again; a successful broadcast marks the user registered and recreates the
     * activity.
     */
    private void performLogin(){

        // Replaces the reading helper with a login one; after recreate(), initView builds a new
        // reading helper.
        consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.FB_LOGIN);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        loginButton = new LoginButton(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends", "read_custom_friendlists"));
        loginButton.performClick();

        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        SharedPreferences.Editor mEditor = sharedpreferences.edit();
                        mEditor.putString("FB_TOKEN", loginResult.getAccessToken().getToken());
                        mEditor.commit();
                        consumeAPIs.registerDevice(sharedpreferences.getString("latitude",""), sharedpreferences.getString("longitude",""), sharedpreferences.getString("UDID",""));
                        IntentFilter commFilter = new IntentFilter("com.solriren.ConsumeAPI");
                        mReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                Log.d(TAG, "Received broadcast");
                                String state = intent.getStringExtra("state");
                                if (state.equals("error")) {
                                    Toast.makeText(ReadingActivity.this, getString(R.string.login_error), Toast.LENGTH_LONG).show();
                                    unregisterReceiver(this);
                                } else {
                                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                                    Toast.makeText(ReadingActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                                    mEditor.putBoolean("SHOW_REGISTER", false);
                                    mEditor.putBoolean("REGISTERED", true);
                                    mEditor.commit();
                                    unregisterReceiver(this);
                                    // recreate() builds the screen again with the registered
                                    // state, while the static fields keep their values.
                                    recreate();
                                }
                            }
                        };
                        registerAppReceiver(mReceiver, commFilter);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(ReadingActivity.this, getString(R.string.login_canceled), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(ReadingActivity.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                });

    }
    /**
     * Shows a rate dialog only when the user has not rated and the launch counter is above 4, then
     * resets that counter. With isSaveAndExit every button leads on to saveDataAndExit: Rate now
     * through the store's result with request code 767, the other two directly. Otherwise Later
     * and the neutral button have no action of their own. With no dialog, a Save press exits at
     * once.
     */
    private void checkAndShowRateNowDialog(boolean isSaveAndExit) {
        if (!AppPreferences.hasRated(this) && AppPreferences.getLaunchesCount(this) > 4) {
            rateDialog = new QforDialog(this, getString(R.string.rate_title),getString(R.string.rate_message));
            if(isSaveAndExit ){
                rateDialog.setPositiveButton(getString(R.string.rate_now),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                                // Opens the store page only when some installed activity can
                                // handle the market link; otherwise a toast is shown and nothing
                                // else happens.
                                if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
                                    startActivityForResult(rateAppIntent, 767);
                                }
                                else{
                                    Toast.makeText(ReadingActivity.this, getString(R.string.rate_cancel),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                rateDialog.setNegativeButton(getString(R.string.rate_later), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDataAndExit();
                    }
                });
                rateDialog.setNeutralButton(getString(R.string.rate_neutral), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDataAndExit();
                    }
                });
            }
            else{
                rateDialog.setPositiveButton(getString(R.string.rate_now),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                                if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
                                    startActivity(rateAppIntent);
                                }
                                else{
                                    Toast.makeText(ReadingActivity.this, getString(R.string.rate_cancel),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                rateDialog.setNegativeButton(getString(R.string.rate_later), null);
                rateDialog.setNeutralButton(getString(R.string.rate_neutral), null);
            }
            rateDialog.setCustomTitle(R.layout.rate_dialog_toolbar);
            AppPreferences.resetLaunchesCount(this);
        }
        else if(isSaveAndExit){
            saveDataAndExit();
        }
    }
    /**
     * Ends the shown section. In plain reading it stores the record and opens
     * UserPlanTrackActivity with the notification check. When an offline pointer is set, the Save
     * button acts as previous: the pointer moves back and that section is loaded, and the record
     * is not passed to insertReadSection; only sura or juz reading logs it, through
     * checkandSaveOfflineReadSection.
     */
    public void saveDataAndExit(){

        long timeSpent = (System.currentTimeMillis() - reading_start_time) / 1000;
        String action = "Finish Reading";
        start_id=0;
        // Analytics name a press in pointer mode Read Previous.
        if(sharedpreferences.getInt("READ_OFFLINE_SECTION",0)!=0){
            action = "Read Previous";
        }
        sendGAEvent("User Flow", action, "Section Read: "+lastFetchedSection);
        sendGAEvent("Reading", "Total Time In Reading", "Section: "+lastFetchedSection+", Time: "+timeConversion((int) timeSpent), timeSpent);
        reading_start_time =0;
        if(readSection!=null){
            readSection.setTime_spent(timeSpent);
            readSection.setReading_type(2);
            // For a server section the helper's copy is marked finished before registerDevice is
            // called again.
            if(consumeAPIs.readSection!=null) {
                consumeAPIs.readSection.setTime_spent(timeSpent);
                consumeAPIs.readSection.setIsFinish(1);
                consumeAPIs.registerDevice(sharedpreferences.getString("latitude",""), sharedpreferences.getString("longitude",""), sharedpreferences.getString("UDID",""));
            }
        }
        else {
            readSection = new ReadSection(0, lastFetchedSection, sectionTotalAyas,   startId, end_id, readingType,false);
            readSection.setTime_spent(timeSpent);
        }
        if(!ConsumeAPIs.isNetworkAvailable(ReadingActivity.this)){
            readSection.setSectionId(0);
            readSection.setReading_type(readingType);
            readSection.setIsSynced(false);
        }
        checkDailyFirstRead();
        if(sharedpreferences.getInt("READ_OFFLINE_SECTION",0)!=0){
            // One section back, wrapping 1 to 556; true lets checkPreviousSuraOrJuz move on to the
            // previous sura or juz in that reading mode.
            checkandSaveOfflineReadSection(lastFetchedSection-1,true);
            getSection();
            // Same login prompt rule as in loadMore; the counter was raised at the Save press.
            if (AppPreferences.getReadMoreCount(context) > 4 && !sharedpreferences.getBoolean("REGISTERED",false)) {
                connectDialog =  new QforDialog(this, getString(R.string.connect),
                        getString(R.string.login_trial_prompt));
                connectDialog.setPositiveButton(getString(R.string.login), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performLogin();
                    }
                });
                AppPreferences.resetReadMoreCount(context);
            }
        }
        else{
            // Plain reading: the record is stored before leaving for the plan tracking screen,
            // which is asked to check notifications.
            quranDatabaseManager.insertReadSection(readSection);
            Intent i = new Intent(this, UserPlanTrackActivity.class);
            i.putExtra("should_check_notification", true);
            startActivity(i);
        }

    }
    /**
     * Stores sec as the new offline pointer, wrapping it into 1..556: 0 becomes 556 and 557
     * becomes 1. In sura or juz reading it also logs the readSection field, which must be set,
     * under the current sura or juz index. A juz record that runs past the juz end is split: with
     * 20 ayas, aya_end 150 and juz end 145 the current juz gets 20 - (150 - 145) = 15 and the next
     * juz gets 20 - 15 = 5.
     */
    protected void checkandSaveOfflineReadSection(int sec, boolean isPrevious){
        if(sharedpreferences.getInt("READ_OFFLINE_SECTION", 0) != 0){

            if(sec<1) {
                sec =556;
            }
            else if(sec>556){
                sec =1;
            }
            SharedPreferences.Editor mEditor = sharedpreferences.edit();
            mEditor.putInt("READ_OFFLINE_SECTION", sec);
            mEditor.commit();
            if(!sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("")) {
                // A pending reset applies only when it names the current sura or juz; the extra
                // and the field are cleared so it happens once.
                if(reset_offline>0 && (reset_offline == current_sura || reset_offline==currentJuz.getIndex())){
                    quranDatabaseManager.resetSuraOrJuzTracking(sharedpreferences.getString("READ_OFFLINE_FROM", ""),reset_offline);
                    getIntent().removeExtra("RESET_SURA_OR_JUZ");
                    reset_offline = 0;
                }
                ReadSection readSection2 = null;
                int total = 0;
                if(sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("juz")){
                    readSection.setNav_index(currentJuz.getIndex());
                    readSection.setReading_from("juz");
                    if(currentJuz.getEnd()<readSection.getAya_end()){
                        int thisSectionCount = readSection.getAyas() - (readSection.getAya_end() - currentJuz.getEnd());
                        // readSection2 is the same object as readSection, so total keeps the
                        // unsplit count before setAyas changes that object.
                        readSection2 = readSection;
                        total = readSection.getAyas();
                        readSection.setAyas(thisSectionCount);
                    }
                }
                else{
                    readSection.setNav_index(current_sura);
                    readSection.setReading_from("sura");
                }
                quranDatabaseManager.insertReadSectionInSuraAndJuz(readSection);
                // Runs after the first insert has used the object, since it overwrites the
                // object's aya count and index.
                if(readSection2!=null){
                    readSection2.setAyas(total - readSection.getAyas());
                    readSection2.setNav_index(currentJuz.getIndex()+1);
                    quranDatabaseManager.insertReadSectionInSuraAndJuz(readSection2);
                }
            }
            // Only sura or juz reading goes on to the previous sura or juz; plain pointer mode
            // keeps the sec stored above.
            if(isPrevious && !sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("")) {
                checkPreviousSuraOrJuz(sec);
            }

        }
    }

    /**
     * Finds the sura or juz before the current one, wrapping juz 1 to 30 and sura 1 to 114. For a
     * sura it stores as pointer the section holding that sura's first row, whose _id is taken as
     * start + 1 as in viewSection. For a juz it passes the previous juz's start and index to
     * getSectionNumberByJuzStart.
     */
    private void checkPreviousSuraOrJuz(int sec) {
        resumePosition = 0;
        if (sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("juz")) {
            int previous;
            if(currentJuz.getIndex() == 1){
                previous = 30;
            }
            else {
                previous = currentJuz.getIndex() - 1;
            }


            MetaDataIndex newJuzz = quranDatabaseManager.getJuzByIndex(previous);
            quranDatabaseManager.getSectionNumberByJuzStart(newJuzz.getStart(),newJuzz.getIndex(),true);

        }
        else{
            int previous;
            if(currentSura.getIndex() == 1){
                previous = 114;
            }
            else {
                previous = currentSura.getIndex() - 1;
            }

            MetaDataIndex sura =  quranDatabaseManager.getSuraMetaById(previous);
            int section = quranDatabaseManager.getSectionNumberByStart(sura.getStart()+1);
            SharedPreferences.Editor mEditor = sharedpreferences.edit();
            mEditor.putInt("READ_OFFLINE_SECTION", section);
            mEditor.commit();
            Log.e("Sura", previous+", Section: "+section);
        }
    }

    /**
     * Turns seconds into words for analytics, leaving out zero parts: 3725 gives "1 Hours 2
     * Minutes 5 Seconds", 60 gives "1 Minutes " and 0 gives an empty string.
     */
    private String timeConversion(int totalSeconds) {

        final int SECONDS_IN_MINUTE = 60;
        final int MINUTES_IN_HOUR = 60;

        int seconds = (totalSeconds % SECONDS_IN_MINUTE);
        int totalMinutes = totalSeconds / SECONDS_IN_MINUTE;
        int minutes = totalMinutes % MINUTES_IN_HOUR;
        int hours = totalMinutes / MINUTES_IN_HOUR;
        String time = "";
        if(hours>=1)time = hours+" Hours ";
        if(minutes>=1)time +=minutes+" Minutes ";
        if(seconds>=1)time +=seconds+" Seconds";
        return time;
    }
    /**
     * Chooses where the next section comes from; the server path disables both buttons until
     * viewSection enables them again.
     */
    public void getSection(){
        // && binds tighter than ||, so a local section is read when READ_OFFLINE is true, or when
        // there is no network or an offline pointer is set and the group reference is empty.
        // Otherwise the server is asked: with a group reference set, a pointer alone does not keep
        // reading local.
        if(sharedpreferences.getBoolean("READ_OFFLINE",false) || (!ConsumeAPIs.isNetworkAvailable(this)  || sharedpreferences.getInt("READ_OFFLINE_SECTION", 0) != 0) && AppPreferences.getGroupReference(context).equalsIgnoreCase("")){
            getOfflineSection();
        }
        else {
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude",""), sharedpreferences.getString("longitude",""), sharedpreferences.getString("UDID",""));
            IntentFilter commFilter = new IntentFilter("com.solriren.ConsumeAPI");
            if(readMore!=null) {
                readMore.setClickable(false);
                saveExit.setClickable(false);
            }
            // Any error, including an expired session, falls back to a local section, and so does
            // a success without a section; both paths end in viewSection, which unregisters this
            // receiver.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Received broadcast");
                    String state = intent.getStringExtra("state");
                    String responseMessage = intent.getStringExtra("ApiResponse");

                    if (state.equals("error")) {
                        Log.e(TAG, "Error");
                        if(responseMessage.toLowerCase().contains("InvalidTokenProvided".toLowerCase()) && sharedpreferences.getBoolean("REGISTERED",false)){
                            Toast.makeText(ReadingActivity.this, getString(R.string.fb_session_expired), Toast.LENGTH_LONG).show();
                            logout(false);
                        }
                        getOfflineSection();
                    }
                    else {
                        readSection = consumeAPIs.readSection;
                        if(readSection!=null){
                            viewSection(readSection.getNumber());
                        }
                        else{
                            getOfflineSection();
                        }
                    }
                }

            };

            registerAppReceiver(mReceiver, commFilter);
        }

    }
    /**
     * Reads the section at the offline pointer, or when no pointer is set the one after the last
     * read section: last read 41 gives 42, and 556 gives 557, which viewSection wraps to 1.
     * Clearing readSection makes viewSection use local data.
     */
    public void getOfflineSection(){
        int read_section = sharedpreferences.getInt("READ_OFFLINE_SECTION", 0);
        if(read_section==0) {
            read_section = quranDatabaseManager.getLastReadSectionNumber() + 1;
            readingFrom=0;
        }
        else{
            readingFrom =1;
        }
        this.readSection = null;
        viewSection(read_section);
    }

    /**
     * Loads and shows section sectionNumber, or the server section when readSection is set. It
     * fills the range fields from the first and last rows, widens the list to the start of the
     * sura or juz in that reading mode, builds the adapter, restores a scroll position and enables
     * the buttons. Both getSection paths end here.
     */
    public void viewSection(int sectionNumber){
        try {
            // unregisterReceiver throws when the receiver is not registered, for example after a
            // login receiver or a failed switch to online unregistered itself. The try keeps that
            // from stopping the section load.
            if (mReceiver != null)
                context.unregisterReceiver(mReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Section numbers run to 556; anything above restarts at 1.
        if(sectionNumber>556) sectionNumber =1;
        lastFetchedSection = sectionNumber;
        String sura_name="";

        // The old cursor is closed before the next query replaces it.
        if(read != null)read.close();
        if(readSection!=null){
            read = quranDatabaseManager.getOnlineSection(userSettings.getMushaf_name(),userSettings.getTranslation_name(), readSection);
            // The server's section number replaces the argument, and readingFrom 2 marks the list
            // as server content for the toggle and onActivityResult.
            lastFetchedSection=readSection.getNumber();
            reading_type.setImageDrawable(getResources().getDrawable(R.drawable.reading_global));
            readingFrom=2;
        }
        else {
            reading_type.setImageDrawable(getResources().getDrawable(R.drawable.reading_offline));
            read = quranDatabaseManager.getSection(userSettings.getMushaf_name(), userSettings.getTranslation_name(), sectionNumber, 0, 0);
        }
        // sectionTotalAyas counts the section's own rows before any widening; records and
        // resumePosition use it.
        sectionTotalAyas = read.getCount();
        // The first row gives the sura, the header's first aya number and startId; the last row
        // gives the last aya number and end_id. An empty cursor leaves the previous values.
        if (read.moveToFirst()){
            current_sura = read.getInt(read.getColumnIndex("sura"));
            sura_start =read.getInt(read.getColumnIndex("aya"));
            sura_name = quranDatabaseManager.getSuraArabicName(current_sura);
            startId= read.getInt(read.getColumnIndex("_id"));

        }
        if (read.moveToLast()){
            sura_end =read.getInt(read.getColumnIndex("aya"));
            end_id=read.getInt(read.getColumnIndex("_id"));
        }
        // Juz metadata is looked up by the first row's _id, sura metadata by its sura number.
        currentJuz = quranDatabaseManager.getJuzByStart(startId);
        currentSura = quranDatabaseManager.getSuraMetaById(current_sura);
        resumePosition =0;
        if(!sharedpreferences.getString("READ_OFFLINE_FROM","").equals("")){
            // In juz reading, a section that starts inside a juz is reloaded with the juz's start
            // and end so the list shows the juz from its beginning. resumePosition is the number
            // of extra rows: 41 rows against 21 gives 20, where the section begins; a difference
            // of 1 is treated as 0. The header then shows 1 to the row count.
            if(sharedpreferences.getString("READ_OFFLINE_FROM","").equals("juz") && startId != currentJuz.getStart()) {

                read = quranDatabaseManager.getSection(userSettings.getMushaf_name(), userSettings.getTranslation_name(), sectionNumber, currentJuz.getStart(), currentJuz.getEnd());
                resumePosition = read.getCount()-sectionTotalAyas;
                if(resumePosition==1){
                    resumePosition=0;
                }
                sura_end = read.getCount();
                if (read.moveToFirst()) {
                    sura_start = 1;
                    sura_name = quranDatabaseManager.getSuraArabicName( read.getInt(read.getColumnIndex("sura")));

                }
                if (read.moveToLast()){
                    end_id=read.getInt(read.getColumnIndex("_id"));
                }

            }
            else if(sharedpreferences.getString("READ_OFFLINE_FROM","").equals("sura") && startId != currentSura.getStart()+1) {


                read = quranDatabaseManager.getSection(userSettings.getMushaf_name(), userSettings.getTranslation_name(), sectionNumber, currentSura.getStart()+1,0);
                resumePosition = read.getCount()-sectionTotalAyas;
                if (read.moveToFirst()) {
                    sura_start = read.getInt(read.getColumnIndex("aya"));
                }
                if (read.moveToLast()) {
                    sura_end = read.getInt(read.getColumnIndex("aya"));
                    end_id=read.getInt(read.getColumnIndex("_id"));
                }
            }
        }

        final String suraName = sura_name;
        // Columns text, TE_text, has_sajda and TR_text are bound to the aya, translation, sajda
        // and transliteration views.
        String[] fromFieldNames = new String[] { "text", "TE_text", "has_sajda","TR_text"};
        SimpleCursorAdapter myCursorAdaptor= new SimpleCursorAdapter(ReadingActivity.this, R.layout.aya_list_row, read, fromFieldNames, new int[] {R.id.ayaText, R.id.ayaTranslationText, R.id.sajdaIndication, R.id.ayaTransliterationText}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position,convertView,parent);
                read.moveToPosition(position);
                // is_bookmark holds the bookmark's id, 0 when none; marked rows are blue.
                int bookmark_id = read.getInt(read.getColumnIndex("is_bookmark"));
                if(bookmark_id!=0) view.setBackgroundColor(getResources().getColor(R.color.blue));
                else view.setBackgroundColor(getResources().getColor(R.color.white));

                // Dragging from the right pulls out bottom_wrapper, which holds the bookmark and
                // share actions.
                SwipeLayout swipeLayout= (SwipeLayout)view.findViewById(R.id.swipe_layout);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));

                TextView transliterationTv = (TextView)view.findViewById(R.id.ayaTransliterationText);
                // The transliteration column holds HTML and is rendered here.
                String transliteration = ""+transliterationTv.getText();
                transliterationTv.setText(Html.fromHtml(transliteration));

                TextView tv =(TextView)view.findViewById(R.id.ayaText);
                String text = "";
                int index = 0;
                float ayaFontSize = tv.getTextSize();
                int thirdSpace =0;
                // Each mushaf has its own font. For the madni text the aya number is appended
                // between two marker characters unless the text already has the opening one, and
                // index keeps the length before it so the number can get its own size.
                if(userSettings.getMushaf_name().equals("mushaf_noor_e_huda")){
                    tv.setTypeface(noor_e_huda_font);
                }
                else if(userSettings.getMushaf_name().equals("mushaf_madni")) {
                    text = (String)tv.getText();
                    if(!text.contains("\uFD3F")){
                        index = text.length();
                        text=text+" \uFD3F" + read.getInt(read.getColumnIndex("aya")) + "\uFD3E";
                    }
                    tv.setTypeface(pdms_font);
                }
                else if(userSettings.getMushaf_name().equals("mushaf_arabic")) {

                    tv.setTypeface(noor_e_hira_font);
                }
                else{
                    tv.setTypeface(mshq_font);
                }

                TextView tvTrans = (TextView)view.findViewById(R.id.ayaTranslationText);
                float transFontSize = tvTrans.getTextSize();

                // The first bound row stores the layout's default sizes; later rows use the stored
                // values, because a recycled view reports the size set on it last time and adding
                // the user offset to that would grow the text on each bind.
                if(sharedpreferences.getFloat("AYA_DEFAULT_FONT",0)==0) {
                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                    mEditor.putFloat("AYA_DEFAULT_FONT", ayaFontSize);
                    mEditor.putFloat("TRANS_DEFAULT_FONT", transFontSize);
                    mEditor.commit();
                }
                else{
                    ayaFontSize =sharedpreferences.getFloat("AYA_DEFAULT_FONT",0);
                    transFontSize = sharedpreferences.getFloat("TRANS_DEFAULT_FONT",0);
                }
                // The user's size is an offset in pixels: a stored 48 plus 6 gives 54.
                ayaFontSize = ayaFontSize + userSettings.getFont_size();
                // On the juz's first row the first three words, or two, are drawn 30 pixels
                // larger. thirdSpace is the end of that span and includes the following space: for
                // "a bb ccc dddd" the check is "a bb ccc", length 8, so the span ends at 9. A
                // one-word text gets all but its last character.
                if(read.getInt(read.getColumnIndex("_id")) == currentJuz.getStart()){
                    String ayaText = read.getString(read.getColumnIndex("text"));
                    String[] words =  ayaText.split(" ");
                    if(words.length>=3){
                        String check = words[0]+" "+words[1]+" "+words[2];
                        thirdSpace =check.length();
                        if(check.length()<ayaText.length())thirdSpace++;
                    }
                    else if(words.length>=2){
                        String check = words[0]+" "+words[1];
                        thirdSpace =check.length();
                        if(check.length()<ayaText.length())thirdSpace++;
                    }
                    else{
                        thirdSpace =ayaText.length()-1;
                    }
                    SpannableString ss1=  new SpannableString(ayaText);
                    ss1.setSpan(new AbsoluteSizeSpan((int)ayaFontSize+30), 0, thirdSpace, 0);
                    tv.setText(ss1);
                }
                // Without the appended number the whole view just gets the aya size, keeping any
                // juz-start span set above. With it, the number is drawn 10 pixels smaller from
                // index, the juz-start words larger, and the remaining text at the aya size up to
                // index - 1: with index 30 and no enlarged words, 0 to 29.
                if(text.equals("")) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,ayaFontSize);
                else{
                    SpannableString ss1=  new SpannableString(text);
                    ss1.setSpan(new AbsoluteSizeSpan((int)ayaFontSize-10), index, text.length(), 0);
                    int second_start = 0;
                    if(thirdSpace!=0){
                        ss1.setSpan(new AbsoluteSizeSpan((int)ayaFontSize+30), 0, thirdSpace, 0);
                        second_start =thirdSpace+1;
                    }
                    if(second_start<index-1)
                        ss1.setSpan(new AbsoluteSizeSpan((int)ayaFontSize),second_start, index-1, 0);
                    tv.setText(ss1);
                }
                // Translation and transliteration share the stored translation size plus the same
                // user offset.
                tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX,userSettings.getFont_size()+transFontSize);
                transliterationTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,userSettings.getFont_size()+transFontSize);

                // The second divider separates transliteration and translation, so it is hidden
                // whenever either is turned off.
                if(userSettings.getTransliteration_enable() ==0 )transliterationTv.setVisibility(View.GONE);
                if(userSettings.getTranslation_enable()==0 ){
                    tvTrans.setVisibility(View.GONE);
                    view.findViewById(R.id.aya_divider2).setVisibility(View.GONE);
                }
                else{
                    if(userSettings.getTransliteration_enable()==0 ){
                        view.findViewById(R.id.aya_divider2).setVisibility(View.GONE);
                    }
                    // Urdu translation is aligned to the right, below the second divider.
                    if(userSettings.getTranslation_name().equals("translation_urdu")){
                        RelativeLayout.LayoutParams TextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        TextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        TextViewLayoutParams.addRule(RelativeLayout.BELOW,
                                R.id.aya_divider2);
                        tvTrans.setLayoutParams(TextViewLayoutParams);
                    }
                }

                // The sajda view holds has_sajda; an empty value hides it, any other is replaced
                // by the sajda message, and it stays hidden when the setting is off.
                tv = (TextView)view.findViewById(R.id.sajdaIndication);
                if(userSettings.getSajda_indication() ==1){
                    if(tv.getText().equals("")) tv.setVisibility(View.GONE);
                    else{ tv.setVisibility(View.VISIBLE);
                        tv.setText(R.string.time_for_sajda);
                    }
                }
                else{
                    tv.setVisibility(View.GONE);
                }
                View bookmark = view.findViewById(R.id.bookmark);
                // Toggles the bookmark of the row at position: an existing one is deleted by its
                // id, a new one is saved locally and, with a network and a token, sent to the
                // server with the aya id in SHARE_NUMBER. A successful change requeries the cursor
                // so the row colour follows.
                bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        read.moveToPosition(position);
                        boolean result;
                        String message;
                        int bookmark_id = read.getInt(read.getColumnIndex("is_bookmark"));
                        // Current time in GMT, used only in the analytics label.
                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        now.setTimeInMillis(System.currentTimeMillis());

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String date_time = sdf.format(now.getTime());

                        if (bookmark_id != 0 ) {
                            result = quranDatabaseManager.deleteBookMark(bookmark_id);
                            message = getString(R.string.bookmark_removed);
                        } else {

                            // BookmarksFragment reopens the plain list of the bookmark's section, so
                            // the section holding the aya and the aya's row in that section are
                            // kept, not the row in a sura or juz list that starts earlier.
                            int ayaId = read.getInt(read.getColumnIndex("_id"));
                            int section = quranDatabaseManager.getSectionNumberByAya(ayaId);
                            Cursor sectionRows = quranDatabaseManager.getSection(userSettings.getMushaf_name(), userSettings.getTranslation_name(), section, 0, 0);
                            sectionRows.moveToFirst();
                            // Offset of the aya within its plain section: with the section's first
                            // _id 120 and aya 127 the row is 7.
                            int row = ayaId - sectionRows.getInt(sectionRows.getColumnIndex("_id"));
                            sectionRows.close();
                            result = quranDatabaseManager.insertBookmark(new BookMark(section, row, read.getInt(read.getColumnIndex("sura")), read.getInt(read.getColumnIndex("aya"))));
                            message = getString(R.string.bookmark_saved);
                            sendGAEvent("Bookmark", "Aya: " + read.getInt(read.getColumnIndex("_id"))+" ("+date_time+")");
                            if (ConsumeAPIs.isNetworkAvailable(context) && sharedpreferences.getString("Token", "").length() > 0) {
                                SharedPreferences.Editor mEditor = sharedpreferences.edit();
                                mEditor.putInt("SHARE_NUMBER", read.getInt(read.getColumnIndex("_id")));
                                mEditor.commit();
                                consumeAPIs.saveBookmark();
                            }
                        }
                        swipeLayout.close();
                        if (result) {
                            Toast.makeText(ReadingActivity.this, message, Toast.LENGTH_LONG).show();
                            read.requery();
                            notifyDataSetChanged();
                        }
                    }
                });

                View share = view.findViewById(R.id.share);
                // Shares the row's aya text in quotes with the sura name and the app's share
                // message; analytics are sent only when ShareAboutApp reports success, and the
                // server gets a share of type 1 with the aya id when there is a network and a
                // token.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeLayout.close();
                        read.moveToPosition(position);
                        boolean result;
                        Log.e("Share", read.getString(read.getColumnIndex("text")));
                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        now.setTimeInMillis(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String date_time = sdf.format(now.getTime());
                        result = ShareAboutApp("\""+read.getString(read.getColumnIndex("text")) + "\" - (" + suraName + ")\n\n" + getString(R.string.share_message));
                        if(result)sendGAEvent("Sharing", "Aya: " + read.getInt(read.getColumnIndex("_id"))+" ("+date_time+")");
                        if(ConsumeAPIs.isNetworkAvailable(context) && sharedpreferences.getString("Token","").length()>0){
                            SharedPreferences.Editor mEditor = sharedpreferences.edit();
                            mEditor.putInt("SHARE_TYPE",1);
                            mEditor.putInt("SHARE_NUMBER", read.getInt(read.getColumnIndex("_id")));
                            mEditor.commit();
                            consumeAPIs.saveShare();
                        }

                    }
                });


                // The header views are looked up on the activity and set again on every row bind
                // from suraName, sura_start and sura_end.
                TextView tv1 = (TextView)findViewById(R.id.suraName);
                tv1.setTypeface(noor_e_hira_font);
                tv1.setText("سورة "+suraName);
                TextView tv2 = (TextView)findViewById(R.id.suraStart);
                tv2.setText(""+sura_start);

                TextView tv3 = (TextView)findViewById(R.id.suraEnd);
                tv3.setText(""+sura_end);

                return view;
            }
        };
        ListView myList = (ListView) findViewById(R.id.ayasListView);
        // Hides the progress view and shows the list, which the server toggle may have hidden.
        findViewById(R.id.progress).setVisibility(View.GONE);
        myList.setVisibility(View.VISIBLE);
        myList.setAdapter(myCursorAdaptor);

        // Only sura or juz reading gets the scroll listener; mSwipyRefreshLayout, which
        // scrollToLoad and disableRefresh use, is looked up in onCreate only for this mode.
        if(!sharedpreferences.getString("READ_OFFLINE_FROM","").equals("")){
            myList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The last item, the footer included, is on screen. If the juz's last row id
                    // or the sura's aya count is not reached yet, a scroll load is offered;
                    // otherwise the pull action is disabled and the Read more and Save buttons
                    // come back.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount !=0) {
                        if (!flag_loading) {if (sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("juz") && currentJuz.getEnd()!=end_id)
                                scrollToLoad(view);
                            else if (sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("sura") && currentSura.getAyas()!=sura_end)
                                scrollToLoad(view);
                            else{
                                disableRefresh();
                                // Cleared so the next section opens at resumePosition rather than
                                // an old scroll row.
                                scrollResume=0;
                                view.findViewById(R.id.readMore).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.saveReading).setVisibility(View.VISIBLE);

                            }
                        }
                    }
                }

            });
        }
        ImageButton qNav = (ImageButton) findViewById(R.id.quran_nav);
        qNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent qIntent = new Intent(ReadingActivity.this, QuranNavigationActivity.class);
                startActivity(qIntent);
            }
        });

        // A timer at 0 means a new section: the timer starts and the list jumps to scrollResume if
        // set, else to resumePosition. A running timer means the same section is shown again, for
        // example after settings return, and the row saved in onPause is restored.
        if(reading_start_time ==0) {
            reading_start_time =System.currentTimeMillis();
            if(scrollResume>0)myList.setSelectionFromTop(scrollResume, 0);
            else if(resumePosition>0)myList.setSelectionFromTop(resumePosition, 0);

        }
        else{
            myList.setSelectionFromTop(listPosition, 0);
        }
        // A pending bookmark position wins over the positions above and is applied once, then
        // reset to -1.
        int bookmarkPosition = sharedpreferences.getInt("BOOKMARK_POSITION",-1);
        if(bookmarkPosition!=-1){
            myList.setSelectionFromTop(bookmarkPosition,0);
            SharedPreferences.Editor mEditor = sharedpreferences.edit();
            mEditor.putInt("BOOKMARK_POSITION",-1);
            mEditor.commit();
        }

        // Enables the buttons that server requests disabled and lets scroll loads run.
        readMore.setClickable(true);
        saveExit.setClickable(true);
        flag_loading = false;
        currentJuz  = quranDatabaseManager.getJuzByStart(startId);
    }

    /**
     * Replaces the footer buttons with a scroll-load button. Its click remembers the first visible
     * row plus one, shows the loading view and, after 2000 ms, saves this part and shows the next
     * section through loadMore(false, false). A pull on the refresh view clicks the same button
     * unless a load is pending.
     */
    private void scrollToLoad(final AbsListView view) {
        view.findViewById(R.id.readMore).setVisibility(View.GONE);
        view.findViewById(R.id.saveReading).setVisibility(View.GONE);
        final Button loadMore =(Button) view.findViewById(R.id.ScollToloadmore);
        loadMore.setVisibility(View.VISIBLE);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollResume= view.getFirstVisiblePosition()+1;
                loadMore.setVisibility(View.GONE);
                view.findViewById(R.id.loadmore).setVisibility(View.VISIBLE);
                // Set before the delay so the scroll and pull handlers ignore the bottom until the
                // load is done.
                flag_loading = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadMore(false,false);
                        flag_loading = false;
                        view.findViewById(R.id.loadmore).setVisibility(View.GONE);

                    }
                }, 2000); // Millisecond 1000 = 1 sec
            }
        });
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if(!flag_loading){
                    loadMore.performClick();
                }
                // The refresh spinner is stopped at once; the loadmore view shows progress
                // instead.
                mSwipyRefreshLayout.setRefreshing(false);
                Log.d("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
            }
        });
    }

    /**
     * At the end of a sura or juz a pull only stops the spinner.
     */
    void disableRefresh(){
            mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    mSwipyRefreshLayout.setRefreshing(false);
                }

            });
    }

    /**
     * Results are forwarded to callbackManager first, so a Facebook login started by performLogin
     * completes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(callbackManager!=null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
        // After settings return OK, user settings are reloaded and the same section is shown
        // again. The range snapshot from onPause is stored as READ_OFFLINE_START and
        // READ_OFFLINE_END; in juz reading the end is written only when the shown rows reach the
        // juz end, and outside that branch a server section stores nothing.
        if (requestCode == READING_REQUEST_CODE && resultCode == RESULT_OK) {
            userSettings = quranDatabaseManager.getUserSettings();
                if(start_id!=0 && sharedpreferences.getString("READ_OFFLINE_FROM", "").equals("juz")) {
                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                    if(end_id >= currentJuz.getEnd()){
                        mEditor.putInt("READ_OFFLINE_END", currentJuz.getEnd());
                    }
                    mEditor.putInt("READ_OFFLINE_START", start_id);
                    mEditor.commit();
                    start_id = 0;
                }
                else if(readingFrom!=2){
                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                    mEditor.putInt("READ_OFFLINE_START", start_id);
                    mEditor.putInt("READ_OFFLINE_END", _end_id);
                    mEditor.commit();
                    start_id=0;
                    _end_id=0;
                }
                viewSection(lastFetchedSection);


        }
        else if (requestCode == 767) {
            // Returning from the store page opened by the rate dialog finishes the save.
            saveDataAndExit();

        }
        else if(requestCode!=Utils.REGISTER_REQUEST_CODE){
            syncGoogleAccount();
        }
    }

    @Override
    protected void onPause() {
        // Saves the first visible row and snapshots the shown range before leaving, for the
        // redisplay and the range keys in onActivityResult.
        ListView myList = ((ListView) findViewById(R.id.ayasListView));
        listPosition = myList.getFirstVisiblePosition();
        if(read!=null) {
            start_id = startId;
            _end_id = end_id;

        }
        super.onPause();

    }

    /**
     * Sends the first-read event once per date returned by the database, remembering that date in
     * ReadDate.
     */
    public void checkDailyFirstRead() {
        String date = quranDatabaseManager.getDate();
        if(!sharedpreferences.getString("ReadDate","").equals(date)) {
            SharedPreferences.Editor mEditor = sharedpreferences.edit();
            mEditor.putString("ReadDate", date);
            mEditor.commit();
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            now.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String date_time = sdf.format(now.getTime());
            sendGAEvent("Reading", "First Read Today", date_time);

        }
    }
    /**
     * Stops bus delivery and closes the list's cursor.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        bus.unregister(this);
        if(read!=null)read.close();
    }


    /**
     * A posted FinishReadingActivity event closes this screen.
     */
    @Subscribe
    public void onEvent(FinishReadingActivity event) {
        finish();
    }
    /**
     * User details arriving on the bus are stored in the database.
     */
    @Subscribe
    public void onEvent(UserInfo event){
        quranDatabaseManager.updateUserInfo(event);
    }

}
