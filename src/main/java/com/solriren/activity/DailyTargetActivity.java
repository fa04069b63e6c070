/*
 * Lets the user pick a daily reading goal, measured either in minutes or in ayahs, and saves each
 * change straight to the user settings through QuranDatabaseManager. The stored settings set the
 * switch, the seek bar and the highlighted level at startup. After that, three controls stay in
 * step: tapping a level moves the seek bar, and moving the seek bar saves the value and
 * re-highlights the matching level. Flipping the switch swaps the level list, the seek bar range
 * and the stored mode, then asks both chart pages in the view pager to redraw.
 */
package com.solriren.activity;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.DailyLevel;
import com.solriren.helperClasses.StatsPageAdapter;
import com.solriren.view_controllers.DailyTargetsListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DailyTargetActivity extends BaseActivity {
    /**
     * Stays -1 when no settings row exists, so the adapter starts with no level highlighted.
     */
    private int selected_pos = -1;
    Typeface typefaceBold = null;
    private ArrayList<DailyLevel> levels = new ArrayList<DailyLevel>();
    /**
     * Runs parallel to levels: same level names, but with the ayah targets instead of the minute
     * targets, so the switch can swap lists without rebuilding them.
     */
    private ArrayList<DailyLevel> levels_ayas = new ArrayList<DailyLevel>();
    private DailyLevel selected_level;
    private RecyclerView recyclerView;
    private List<String> _levels;
    private List<String> _targets_mins;
    private List<String> _targets_ayas;
    QuranDatabaseManager quranDatabaseManager;
    ViewPager viewPager;
    StatsPageAdapter fragmentAdapter;
    private LinearLayout rangeContainer;
    private SeekBar targetSeek;
    TextView seekValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_daily_target);

        super.onCreate(savedInstanceState);
        // The previousActivity string works as a breadcrumb: the screen change is logged only if
        // "Daily" is not already in it, and it is then reset to a prefix that the next logged
        // screen is appended to.
        if (!previousActivity.contains("Daily")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "Daily Target Settings Screen");
            previousActivity = "Daily Target Settings Screen to ";
        }
        seekValue = (TextView) findViewById(R.id.seekValue);
        targetSeek = (SeekBar) findViewById(R.id.target_seekBar);
        try {
            AssetManager assetManager = getAssets();
            typefaceBold = Typeface.createFromAsset(assetManager, "fonts/Oswald-Bold.ttf");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView back = (ImageView) findViewById(R.id.third_icon);
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvTitle = (TextView) findViewById(android.R.id.title);
        findViewById(R.id.app_logo).setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.pick_a_daily_goal));

        quranDatabaseManager = new QuranDatabaseManager(this);
        final TextView ayat = (TextView) findViewById(R.id.ayat);
        final SwitchCompat aSwitch = (SwitchCompat) findViewById(R.id.switch1);
        // Index 0 is the mode flag, where non-zero means by ayahs; index 1 holds the ayah target
        // and index 2 the minute target.
        List<Integer> setting = quranDatabaseManager.getUserTargetSettings();
        int target = 5;
        if (setting != null) {
            if (setting.get(0) != 0) {
                aSwitch.setChecked(true);
                target = setting.get(1);
            } else
                target = setting.get(2);

            // Maps the target onto the four levels at the 5/10/15 thresholds; for example, a
            // target of 7 gives position 1 and 40 gives position 3. The seek listener uses the
            // same mapping.
            if (target <= 5)
                selected_pos = 0;
            else if (target <= 10)
                selected_pos = 1;
            else if (target <= 15) selected_pos = 2;
            else selected_pos = 3;
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        _levels = Arrays.asList(getResources().getStringArray(R.array.daily_levels));
        _targets_mins = Arrays.asList(getResources().getStringArray(R.array.daily_targets_mins));
        _targets_ayas = Arrays.asList(getResources().getStringArray(R.array.daily_targets_ayas));

        // Assumes the three string arrays have the same length; a shorter target array would throw
        // here.
        for (int i = 0; i < _levels.size(); i++) {
            levels.add(new DailyLevel(_levels.get(i), _targets_mins.get(i)));
            levels_ayas.add(new DailyLevel(_levels.get(i), _targets_ayas.get(i)));
        }

        final DailyTargetsListAdapter adapter = new DailyTargetsListAdapter(this, levels, selected_pos, new DailyTargetsListAdapter.OnLevelItemClickedListener() {
            @Override
            public void itemClicked(DailyLevel item, int pos) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(pos);
                selected_level = item;
                selected_pos = pos;
                // Inverse of the threshold mapping: position 3 gives 20, which maps back to
                // position 3 when onProgressChanged recomputes it. Setting the progress also saves
                // the value through the seek listener.
                int target = 20;
                if (selected_pos == 0) target = 5;
                else if (selected_pos == 1) target = 10;
                else if (selected_pos == 2) target = 15;
                targetSeek.setProgress(target);
            }
        });
        recyclerView.setAdapter(adapter);

        // Sets the range before the final setProgress so a stored ayah target above 60 is not
        // clamped to the minutes range.
        if (aSwitch.isChecked()) {
            adapter.changeList(levels_ayas);
            ayat.setTextColor(getResources().getColor(R.color.lighterTeal));
            aSwitch.setTextColor(getResources().getColor(R.color.lightGrey));
            targetSeek.setMax(100);
        } else {
            targetSeek.setMax(60);
        }

        viewPager = (ViewPager) findViewById(R.id.graphViewPager);
        fragmentAdapter = new StatsPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);

        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read before the mode is written, so the restore below uses the target last saved
                // for the newly chosen mode.
                final List<Integer> setting = quranDatabaseManager.getUserTargetSettings();
                String seekString = "";
                if (isChecked) {
                    seekString += getString(R.string.ayahs);
                    adapter.changeList(levels_ayas);
                    ayat.setTextColor(getResources().getColor(R.color.lighterTeal));
                    buttonView.setTextColor(getResources().getColor(R.color.lightGrey));
                    setSetting("target_by_setting", 1);
                    // The maximum changes before the progress is restored, so the saved value fits
                    // the new range: 100 for ayahs, 60 for minutes.
                    targetSeek.setMax(100);
                    targetSeek.setProgress(setting.get(1));
                } else {
                    seekString += getString(R.string.mins);
                    adapter.changeList(levels);
                    ayat.setTextColor(getResources().getColor(R.color.lightGrey));
                    buttonView.setTextColor(getResources().getColor(R.color.lighterTeal));
                    setSetting("target_by_setting", 0);
                    targetSeek.setMax(60);
                    targetSeek.setProgress(setting.get(2));
                }

                // Both chart pages must implement ChartDataViewers; instantiateItem hands back the
                // fragment the pager already holds, or creates it.
                seekValue.setText(targetSeek.getProgress() + " " + seekString);
                ((ChartDataViewers) viewPager.getAdapter().instantiateItem(viewPager, 0)).showChartData();
                ((ChartDataViewers) viewPager.getAdapter().instantiateItem(viewPager, 1)).showChartData();
            }
        });

        targetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar itself allows 0, so a touch that starts or ends at 0 is pushed back up
                // to 1.
                if (seekBar.getProgress() < 1)
                    seekBar.setProgress(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() < 1)
                    seekBar.setProgress(1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved to the column for the current mode, including changes made
                // in code through setProgress, not only drags.
                if (aSwitch.isChecked()) {
                    seekValue.setText(progress + " " + getString(R.string.ayahs));
                    setSetting("target_by_ayas", progress);
                } else {
                    seekValue.setText(progress + " " + getString(R.string.mins));
                    setSetting("target_by_time", progress);
                }
                if (progress <= 5)
                    selected_pos = 0;
                else if (progress <= 10)
                    selected_pos = 1;
                else if (progress <= 15) selected_pos = 2;
                else selected_pos = 3;
                adapter.changeSelected(selected_pos);
            }
        });

        // Triggers onProgressChanged, which fills the label, saves the target and highlights the
        // level. If the target equals the bar's current progress, no callback fires.
        targetSeek.setProgress(target);
    }


    /**
     * Fills rangeContainer with tick labels from 0 to end in steps of interval. Each label uses
     * the same weight-1 layout params, so they share the width equally.
     */
    private void setRanges(final int end, final int interval) {
        if (end % interval != 0)
            throw new RuntimeException("Interval and max should be divisible!");

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // For example, end 60 and interval 10 give 6 intervals and 7 labels: 0, 10 … 60.
        final int numIntervals = end / interval;
        TextView textView;
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final double ratio = (double) dm.heightPixels / dm.widthPixels;
        rangeContainer.removeAllViews();
        for (int i = 0; i < numIntervals + 1; i++) {
            textView = new TextView(this);
            textView.setText(i * interval + "");
            textView.setTextSize(12);
            textView.setLayoutParams(layoutParams);
            rangeContainer.addView(textView);
            // On screens taller than 1.5 times their width, labels from the middle onward shift
            // right by numIntervals/2 + i pixels; with 6 intervals, label 3 moves 6 pixels.
            if (ratio > 1.5) {
                if (i >= (numIntervals / 2)) {
                    textView.setX(numIntervals / 2 + i);
                }
            } else {
                if (i == 0)
                    textView.setX(textView.getX() + 10);
                else if (i == numIntervals)
                    textView.setGravity(Gravity.END);
                else
                    textView.setX(textView.getX() + i * end / interval);
            }
        }
    }

    void setSetting(String name, int value) {
        // Marks the result OK on every saved change, so the calling screen can tell the settings
        // were touched.
        setResult(RESULT_OK);
        ContentValues contentValues = new ContentValues();
        // Each update writes sync as 0 alongside the changed column.
        contentValues.put("sync", 0);
        contentValues.put(name, value);
        quranDatabaseManager.updateUserSetting(contentValues);
    }

    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    /**
     * Implemented by the fragments in the stats pager so the switch can make them redraw for the
     * new mode.
     */
    public interface ChartDataViewers {
        public void showChartData();
    }

    @Override
    public void onBackPressed() {
        // Logs the move back to the plan screen unless the breadcrumb already names it, then
        // finishes without calling the superclass handler.
        if (!previousActivity.contains("User Plan & Progress")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "User Plan & Progress");
            previousActivity = "User Plan & Progress to ";
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
