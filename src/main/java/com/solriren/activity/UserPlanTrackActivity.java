/*
 * Builds the user's progress screen: a ring image showing the current level and its completion,
 * verse counts, a weekly bar chart against the daily target, a list of read sections, and an
 * optional Facebook login. onCreate loads community progress and calls initView, which leads to
 * setFontAndValues; that method reads the database, fills the text views, then calls showChartData
 * and finally draws the level ring. showChartData puts the daily values in the weeklyProgress
 * field before getBarDataWeekly reads them, and getBarDataWeekly's running sum in weekly_progress
 * is then written into the weekly text. Login runs from performLogin through a Facebook callback
 * to a broadcast receiver that waits for the device registration reply and recreates the screen on
 * success. onActivityResult passes results to the Facebook callback manager and redraws the chart
 * when the daily target screen returns.
 */
package com.solriren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solriren.R;
import com.solriren.data.models.CommunityProgress;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.UserInfo;
import com.solriren.dialogs.QforDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.MyValueFormatter;
import com.solriren.utils.AppPreferences;
import com.solriren.view_controllers.CustomMarkerView;
import com.solriren.view_controllers.HistoryAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fields such as sharedpreferences, quranDatabaseManager, previousActivity, mReceiver, consumeAPIs
 * and buttonUser are inherited from BaseActivity.
 */
public class UserPlanTrackActivity extends BaseActivity {
    private static final String TAG = "UserPlanAndTrackActivity";
    ImageView imageView1;
    /**
     * Set in setFontAndValues and drawn as the number in the centre of the level ring.
     */
    int userLevel = 0;
    Typeface typeface;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private EventBus bus = EventBus.getDefault();
    Typeface typefaceBold = null;
    /**
     * Key to check whether notification alert should be shown to user or not
     */
    public static final String SHOULD_CHECK_NOTIFICATION = "should_check_notification";
    /**
     * Sum of the seven daily values; getBarDataWeekly sets it back to zero and adds up the values
     * on each call.
     */
    int weekly_progress = 0;

    private RecyclerView recyclerView;
    /**
     * getBarDataWeekly reads indexes 0 to 6, so this list needs at least seven entries.
     */
    List<Integer> weeklyProgress;
    CommunityProgress communityProgress;

    //total verses read and verses read in the current level
    int totalReadVerses;
    /**
     * Verses read beyond the threshold of the current level, as computed in setFontAndValues.
     */
    int readVersesLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already in place when
        // BaseActivity.onCreate runs.
        setContentView(R.layout.user_plan_track_layout);
        super.onCreate(savedInstanceState);

        // Registration lets onEvent receive UserInfo posts; onDestroy undoes it.
        bus.register(this);

        // An unregistered user whose read-more count is above four (five or more) gets the login
        // offer, and the count is reset so it must pass four again.
        if (AppPreferences.getReadMoreCount(this) > 4 && !sharedpreferences.getBoolean("REGISTERED", false)) {
            QforDialog dialog = new QforDialog(this, getString(R.string.connect), getString(R.string.login_trial_prompt));
            dialog.setPositiveButton(getString(R.string.login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performLogin();
                }
            });
            AppPreferences.resetReadMoreCount(this);
        }

        // Created before any login starts, so onActivityResult can hand login results to it.
        callbackManager = CallbackManager.Factory.create();

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        // previousActivity holds a label ending in " to "; the event label joins it with this
        // screen's name. It is then set so the next screen can complete its own label, and no
        // event is sent when the stored label already names this screen.
        if (!previousActivity.contains("User Plan & Progress")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "User Plan & Progress");
            previousActivity = "User Plan & Progress to ";
        }

        // The checks run whenever the extra is present, whatever its value.
        if (getIntent().hasExtra(SHOULD_CHECK_NOTIFICATION)) {
            checkLevelNotification();
            checkDailyTargetNotification();
        }

        // Loaded before initView because setFontAndValues reads it for the participation count.
        communityProgress = quranDatabaseManager.getCommunityProgress();

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        // A login still waiting for its reply stops listening with the screen.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // This screen's own navigation button does nothing here and is shown highlighted.
        buttonUser.setOnClickListener(null);
        buttonUser.setBackgroundColor(getResources().getColor(R.color.lightTeal));

        setFontAndValues();
    }

    private void setFontAndValues() {
        //get quran-level
        userLevel = quranDatabaseManager.getUserLevel();
        // Reads the level again until two reads in a row agree.
        while (userLevel != quranDatabaseManager.getUserLevel()) {
            userLevel = quranDatabaseManager.getUserLevel();
        }
        totalReadVerses = quranDatabaseManager.getReadAyasTotal();

        int totalInThisLevel = quranDatabaseManager.getRequiredAyasInLevel(userLevel);
        int totalInNextLevel = quranDatabaseManager.getRequiredAyasInLevel(userLevel + 1);
        // Example: thresholds of 100 for this level and 250 for the next with 175 read gives
        // readVersesLevel 75, a percentage of 75 / 150 * 100 = 50, and 75 verses still required.
        readVersesLevel = totalReadVerses - totalInThisLevel;

        float percentage = ((float) readVersesLevel / (float) (totalInNextLevel - totalInThisLevel)) * 100;
        // A negative percentage, from reading less than this level's threshold, is shown as a full
        // ring.
        if (percentage < 0) {
            percentage = 100;
        }

        //refresh-values
        int required = totalInNextLevel - totalReadVerses;
        // Once the total passes the next level's threshold, no verses are shown as required.
        if (required < 0) {
            required = 0;
        }
        TextView tv = (TextView) findViewById(R.id.versesRequired);
        // If loading fails, the typeface fields keep their previous values (null at first).
        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
            typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv.setText("" + required);
        tv.setTypeface(typeface);
        TextView tv1 = (TextView) findViewById(R.id.nextLevelText);
        tv1.setTypeface(typeface);
        TextView tv2 = (TextView) findViewById(R.id.versesReadLevel);
        tv2.setText("" + readVersesLevel);
        tv2.setTypeface(typeface);
        TextView tv3 = (TextView) findViewById(R.id.thisLevelText);
        tv3.setTypeface(typeface);

        TextView tv4 = (TextView) findViewById(R.id.total_verses_read_text);
        tv4.setTypeface(typeface);
        TextView tv5 = (TextView) findViewById(R.id.total_verses_read);
        tv5.setText("" + totalReadVerses);
        tv5.setTypeface(typeface);

        TextView tv6 = (TextView) findViewById(R.id.participation_text);
        tv6.setTypeface(typeface);
        TextView tv7 = (TextView) findViewById(R.id.quran_particiaption);
        // Quran count from community progress plus one while any offline verses exist; for example
        // 3 with offline reading shows 4.
        tv7.setText("" + (communityProgress.getUserQurans() + (quranDatabaseManager.getReadAyasOffline() == 0 ? 0 : 1)));
        tv7.setTypeface(typeface);

        // Called after the fonts are loaded because the chart uses typefaceBold.
        showChartData();

        View dailyTarget = findViewById(R.id.chart);
        dailyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 202 is matched in onActivityResult to rebuild the chart.
                startActivityForResult(new Intent(UserPlanTrackActivity.this, DailyTargetActivity.class), 202);
            }
        });

        TextView tv10 = (TextView) findViewById(R.id.userName);
        imageView1 = (ImageView) findViewById(R.id.userImg);
        UserInfo info = quranDatabaseManager.getUserInfo();
        // The name and picture are shown only for a registered user whose stored name is present;
        // otherwise the layout defaults stay.
        if (sharedpreferences.getBoolean("REGISTERED", false) && info.getName() != null) {
            tv10.setText(info.getName());
            Picasso.with(this).load(info.getPicture_path()).placeholder(R.drawable.user1)
                    .error(R.drawable.user1).fit().into(imageView1);
        }

        // The same field is reused for the level ring view.
        imageView1 = (ImageView) findViewById(R.id.level);

        // On versions above KitKat the ring view is forced to a 150dp square.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            final int dens = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 150, getResources()
                            .getDisplayMetrics());
            imageView1.getLayoutParams().height = dens;
            imageView1.getLayoutParams().width = dens;
            imageView1.requestLayout();
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        ArrayList<ReadSection> readSections = quranDatabaseManager.getAllReadSections();
        HistoryAdapter adapter = new HistoryAdapter(this, readSections);
        recyclerView.setAdapter(adapter);

        // Uses the completion percentage worked out above.
        circularImageBar(imageView1, percentage);
    }

    /**
     * The label order matches bar indexes 0 to 6.
     */
    private List<String> getXAxisValuesWeekly() {
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.daysOfWeek_dt));
        return labels;
    }

    public void showChartData() {
        BarChart barChart = (BarChart) findViewById(R.id.chart);
        barChart.clear();

        String type = "total_aya";
        List<Integer> setting = quranDatabaseManager.getUserTargetSettings();
        List<Integer> graphData = null;

        // As used below, index 0 picks the mode (0 means reading time), index 1 is the daily verse
        // target and index 2 is the daily minute target; any other index 0 value keeps verse mode.
        if (setting != null && setting.get(0) == 0) {
            type = "read_total_time";
        }
        graphData = quranDatabaseManager.getWeeklyProgress(type);
        // Must be assigned before getBarDataWeekly runs, since that method reads this field.
        weeklyProgress = graphData;
        barChart.setData(getBarDataWeekly());

        TextView progress = (TextView) findViewById(R.id.weekly_achievement);
        // Without stored settings there is no target to show the week against, only its count.
        if (setting == null) {
            progress.setText("" + weekly_progress);
        } else if (type.contains("aya")) {
            // The weekly target is seven times the daily one; for example 10 verses a day shows
            // against 70.
            progress.setText(weekly_progress + " " +
                    getString(R.string.weekly_verses, setting.get(1) * 7));
        } else {
            progress.setText(weekly_progress + " " +
                    getString(R.string.weekly_mins, setting.get(2) * 7));
        }

        barChart.setDescription("");
        barChart.animateXY(2000, 2000);
        barChart.setBackgroundColor(Color.TRANSPARENT);
        barChart.setDrawGridBackground(false);
        barChart.setDrawHighlightArrow(false);
        barChart.setHighlightPerDragEnabled(false);
        // Tap and drag highlighting are off, so only the highlights set by highlightValues show.
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setBorderColor(Color.TRANSPARENT);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setTextColor(getResources().getColor(R.color.lightGrey));
        barChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.darkTeal));
        barChart.getXAxis().setAxisLineWidth(2f);
        barChart.getXAxis().setTypeface(typefaceBold);
        barChart.getXAxis().setTextSize(10f);
        barChart.getLegend().setEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);
        // The marker gets the mode so it can format values as verses or as time.
        CustomMarkerView mv = new CustomMarkerView(this, R.layout.chart_marker_view, type, previousLanguage);
        barChart.setMarkerView(mv);
        highlightValues(graphData, barChart);
        barChart.invalidate();
    }

    /**
     * Builds a single bar set in which day i sits at x index i, and sums the days into
     * weekly_progress.
     */
    public BarData getBarDataWeekly() {
        ArrayList<BarEntry> group1 = new ArrayList<>();
        weekly_progress = 0;

        for (int i = 0; i < 7; i++) {
            group1.add(new BarEntry(weeklyProgress.get(i), i));
            weekly_progress += weeklyProgress.get(i);
        }

        BarDataSet barDataSet1 = new BarDataSet(group1, "User Stats");
        barDataSet1.setColor(getResources().getColor(R.color.graphlightTeal));
        barDataSet1.setValueTextColor(getResources().getColor(R.color.lightTeal));
        barDataSet1.setValueTextSize(15f);
        barDataSet1.setValueTypeface(typefaceBold);
        barDataSet1.setHighlightEnabled(true);
        barDataSet1.setHighLightColor(getResources().getColor(R.color.lightTeal));

        barDataSet1.setValueFormatter(new MyValueFormatter());

        BarData barData = new BarData(getXAxisValuesWeekly(), barDataSet1);
        // Bar values are not drawn; the numbers appear only through the highlighted markers.
        barData.setDrawValues(false);
        return barData;
    }

    /**
     * Auto highlight non zero values
     *
     * @param allValues
     * @param barChart
     */
    void highlightValues(List<Integer> allValues, BarChart barChart) {
        // Each day with a positive value is highlighted at its index in data set 0; zero and
        // negative days are skipped. With no positive day nothing is highlighted.
        ArrayList<Highlight> highs = new ArrayList<>();
        for (int i = 0; i < allValues.size(); i++) {
            if (allValues.get(i) > 0)
                highs.add(new Highlight(i, 0));
        }
        if (highs.size() > 0) {
            Highlight[] highlights = new Highlight[highs.size()];
            for (int i = 0; i < highs.size(); i++) {
                highlights[i] = highs.get(i);
            }
            barChart.highlightValues(highlights);
        }
    }

    private void circularImageBar(ImageView imageView, float percentage) {

        // A fixed 300 by 300 bitmap; the ImageView scales it.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f0efeb"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        // Grey background ring centred at (150, 150) with radius 140.
        canvas.drawCircle((width / 2), (height / 2), 140, paint);

        paint.setColor(Color.parseColor("#3ab5b2"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);

        RectF oval = new RectF();
        paint.setStyle(Paint.Style.STROKE);

        oval.set(10, 10, 290, 290);
        // The oval from 10 to 290 traces the same radius-140 circle. The arc starts at 270 degrees
        // (the top) and sweeps clockwise 360 * percentage / 100 degrees, so 50 percent draws half
        // the ring.
        canvas.drawArc(oval, 270, ((360 * percentage) / 100), false, paint);

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.parseColor("#615e4b"));
        paint1.setTextSize(90);
        paint1.setTextAlign(Paint.Align.CENTER);

        try {
            paint1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An x of 150 equals width / 2 for this bitmap size.
        canvas.drawText("" + userLevel, (150), height / 2 + 10, paint1);

        paint1.setTextSize(40);
        canvas.drawText(getString(R.string.level), width / 2, height / 2 + 60, paint1);

        imageView.setImageBitmap(bitmap);
    }

    /**
     * Straight-line distance; (0,0) to (3,4) gives 5.
     */
    private double getDistance(Point one, Point two) {
        return Math.sqrt(Math.pow(one.x - two.x, 2) + Math.pow(one.y - two.y, 2));
    }

    private void performLogin() {
        // Kept in the field so onSuccess can call registerDevice on it.
        consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.FB_LOGIN);
        loginButton = new LoginButton(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends", "read_custom_friendlists"));
        // The callback is attached after the click; the login result reaches it when
        // onActivityResult passes it to callbackManager.
        loginButton.performClick();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The token is committed before device registration starts; a missing location or
                // UDID is sent as an empty string.
                editor.putString("FB_TOKEN", loginResult.getAccessToken().getToken());
                editor.commit();

                consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""),
                        sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));

                // Waits for the registration reply; a state of "error" is a failure, and any other
                // state is treated as success.
                IntentFilter intentFilter = new IntentFilter("com.solriren.ConsumeAPI");
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.d(TAG, "Received broadcast");
                        String state = intent.getStringExtra("state");
                        if (state.equals("error")) {
                            Toast.makeText(UserPlanTrackActivity.this, getString(R.string.login_error), Toast.LENGTH_LONG).show();
                            // The receiver removes itself and clears mReceiver so onDestroy does
                            // not unregister it a second time.
                            unregisterReceiver(this);
                            mReceiver = null;
                        } else {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            Toast.makeText(UserPlanTrackActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                            editor.putBoolean("SHOW_REGISTER", false);
                            editor.putBoolean("REGISTERED", true);
                            editor.commit();
                            unregisterReceiver(this);
                            mReceiver = null;
                            // Recreating the screen reloads it with REGISTERED set, so the name
                            // and picture appear.
                            recreate();
                        }
                    }
                };
                registerAppReceiver(mReceiver, intentFilter);
            }

            @Override
            public void onCancel() {
                Toast.makeText(UserPlanTrackActivity.this, getString(R.string.login_canceled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(UserPlanTrackActivity.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /*******
     * Handle Event-Bus *******
     ***/

    @Subscribe
    public void onEvent(UserInfo event) {
        // UserInfo posted on the EventBus is saved to the database.
        quranDatabaseManager.updateUserInfo(event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes Facebook login results on; the null check covers results that come in before
        // callbackManager has been created.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Only a successful return from the daily target screen rebuilds the chart, since the
        // target and mode may have changed.
        if (requestCode == 202 && resultCode == RESULT_OK) {
            showChartData();
        }
    }
}
