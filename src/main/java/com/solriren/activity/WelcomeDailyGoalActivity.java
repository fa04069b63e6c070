/*
 * Lets the user pick a daily reading goal during onboarding and stores it in the user settings
 * through QuranDatabaseManager. Two parallel DailyLevel lists are built from resource arrays, one
 * with minute targets and one with aya targets. A switch swaps which list the adapter shows and
 * records the mode in target_by_setting. Tapping a level writes a numeric target, derived from its
 * position, to both target columns. Continue opens CommunityActivity with a flag saying it came
 * from here.
 */
package com.solriren.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.R;
import com.solriren.analytics.MyApp;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.DailyLevel;
import com.solriren.view_controllers.DailyTargetsListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelcomeDailyGoalActivity extends AppCompatActivity {

    protected SharedPreferences sharedpreferences;
    Tracker GaTracker;
    /**
     * Raw resource arrays read in onCreate and indexed together, so position i in each describes
     * the same level.
     */
    private List<String> _levels, _targets_mins, _targets_ayas;
    QuranDatabaseManager quranDatabaseManager;
    private RecyclerView recyclerView;
    /**
     * Stays -1 until a level is tapped; no target is written before that.
     */
    private int selected_pos = -1;
    private DailyLevel selected_level;
    private ArrayList<DailyLevel> levels = new ArrayList<>();
    private ArrayList<DailyLevel> levels_ayas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_daily_goal);

        GaTracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (!sharedpreferences.getString("USER_ID", "").equals("")) {
            GaTracker.set("&uid", sharedpreferences.getString("USER_ID", ""));
        }

        // Sent on every creation, unlike the welcome screen's once-per-process event.
        sendGAEvent("User Flow", "Change Screen", "Welcome Screen to Daily Target Startup Screen");

        final TextView ayat = (TextView) findViewById(R.id.ayat);
        final SwitchCompat aSwitch = (SwitchCompat)findViewById(R.id.switch1);

        quranDatabaseManager = new QuranDatabaseManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        _levels = Arrays.asList(getResources().getStringArray(R.array.daily_levels));
        _targets_mins = Arrays.asList(getResources().getStringArray(R.array.daily_targets_mins));
        _targets_ayas = Arrays.asList(getResources().getStringArray(R.array.daily_targets_ayas));

        // Both target arrays need at least as many entries as daily_levels, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < _levels.size(); i++) {
            levels.add(new DailyLevel(_levels.get(i), _targets_mins.get(i)));
            levels_ayas.add(new DailyLevel(_levels.get(i), _targets_ayas.get(i)));
        }

        // The adapter starts with the minutes list; the switch listener swaps in levels_ayas when
        // checked.
        final DailyTargetsListAdapter adapter = new DailyTargetsListAdapter(this, levels,0, new DailyTargetsListAdapter.OnLevelItemClickedListener() {
            @Override
            public void itemClicked(DailyLevel item,int pos) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                llm.scrollToPosition(pos);
                selected_level = item;
                selected_pos = pos;
                int target;
                // The target comes from the row position, not the item's text: 0 gives 5, 1 gives
                // 10, 2 gives 15, and every later position gives 20. For example, tapping the
                // third row stores 15.
                if (selected_pos == 0)
                    target = 5;
                else if (selected_pos == 1)
                    target = 10;
                else if (selected_pos == 2)
                    target = 15;
                else
                    target = 20;

                // The same value goes to both columns, so it is in place whichever mode
                // target_by_setting selects.
                setSetting("target_by_ayas", target);
                setSetting("target_by_time", target);
            }
        });

        recyclerView.setAdapter(adapter);

        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the goal is counted in ayas (target_by_setting 1), unchecked means
                // minutes (0). The two labels swap highlight colours to show the active mode. The
                // setting is written only when the switch changes.
                if(isChecked){
                    adapter.changeList(levels_ayas);
                    ayat.setTextColor(getResources().getColor(R.color.lighterTeal));
                    buttonView.setTextColor(getResources().getColor(R.color.lightGrey));
                    setSetting("target_by_setting", 1);
                }else{
                    adapter.changeList(levels);
                    ayat.setTextColor(getResources().getColor(R.color.lightGrey));
                    buttonView.setTextColor(getResources().getColor(R.color.lighterTeal));
                    setSetting("target_by_setting", 0);
                }
            }
        });

        final Button button = (Button) findViewById(R.id.continue_welcome);
        Typeface typefaceBold = null;
        try {
            typefaceBold = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald-Bold.ttf");

        } catch (Exception e) {
            e.printStackTrace();
        }
        button.setTypeface(typefaceBold);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WelcomeDailyGoalActivity.this, CommunityActivity.class);
                // PREVIOUS_IS_DAILY tells CommunityActivity it was opened from this screen;
                // finish() keeps back from returning here.
                i.putExtra("PREVIOUS_IS_DAILY", true);
                startActivity(i);
                finish();
            }
        });
    }

    protected void sendGAEvent(String category, String action, String label) {
        GaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Wraps one column and value in ContentValues. Each call is a separate updateUserSetting, so a
     * level tap makes two updates.
     */
    void setSetting(String name, int value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(name, value);
        quranDatabaseManager.updateUserSetting(contentValues);
    }
}
