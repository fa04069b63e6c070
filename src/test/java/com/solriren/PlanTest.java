/*
 * Checks the plan screen, the daily target screen with its week and month chart pages, and the
 * database rules behind them: weekly and monthly sums, the target percentage and levels. Screen
 * tests call load(), which starts the local server and runs the first-run load. Rule tests call
 * seed(), which writes only the level and user rows. Readings go in through read(). The charts are
 * read back through reflection on the chart's private data, highlight and marker fields, so the
 * test sees exactly what the app handed the chart. Expected weekday bars are indexed with dayIndex
 * on today's UTC date.
 */
package com.solriren;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solriren.activity.CommunityActivity;
import com.solriren.activity.DailyTargetActivity;
import com.solriren.activity.UserPlanTrackActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.ReadSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plan, daily target and statistics (jobs J22-J24): the plan screen, the target screen and its two
 * chart pages, on readings stored through the app's own database calls; then the rules below them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    /**
     * Set by load() or seed(), one of which every test calls first; read() writes through it.
     */
    private QuranDatabaseManager db;

    /**
     * The server comes up before the load, and the load's database manager is kept for read() and
     * the assertions.
     */
    private void load() throws Exception {
        Host.server();
        db = Host.load();
    }

    /** A reading stored as ReadingActivity stores an offline one; date "" keeps the table's default (now). */
    private void read(int ayaStart, int ayas, long seconds, int type, String date) {
        // Section number is always 1 and the server section id 0, so each row looks like an
        // offline reading. The end aya is derived: read(8, 20, ...) covers ayas 8 to 27. Type 1
        // rows are the ones the rule tests below expect to be left out of weekly and monthly
        // progress.
        db.insertReadSection(new ReadSection(0, 1, ayas, ayaStart, ayaStart + ayas - 1, type, date, seconds, false));
    }

    /** The bar values the app handed the chart. */
    private static List<Integer> bars(BarChart chart) {
        List<Integer> values = new ArrayList<>();
        // The chart keeps its data in a private field, so reflection reads it. Only dataset 0 is
        // read, and each float value is truncated to an int.
        for (BarEntry e : ReflectionHelpers.<BarData>getField(chart, "data").getDataSetByIndex(0).getYVals()) {
            values.add((int) e.getVal());
        }
        return values;
    }

    /** The x labels the app handed the chart, then what the app's marker says on each highlighted bar. */
    private static List<String> handed(BarChart chart) {
        // The result is the seven x labels followed by one marker text per highlighted bar, in
        // highlight order.
        BarData data = ReflectionHelpers.getField(chart, "data");
        MarkerView marker = ReflectionHelpers.getField(chart, "markerView");
        List<String> texts = new ArrayList<>(data.getXVals());
        for (Highlight h : ReflectionHelpers.<Highlight[]>getField(chart, "highlights")) {
            // The marker is refreshed with the entry at the highlight's x index, so its tvContent
            // holds the text a tap on that bar would show.
            marker.refreshContent(data.getDataSetByIndex(0).getYVals().get(h.getXIndex()), h);
            texts.add(((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
        }
        return texts;
    }

    /**
     * Boxes the values into a List<Integer>, so the result compares equal to the lists the
     * database returns: the three target settings as well as the six monthly buckets.
     */
    private static List<Integer> week(int... values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) {
            list.add(v);
        }
        return list;
    }

    /** Weekday index of the charts (0 Sunday .. 6 Saturday). */
    private static int dayIndex(LocalDate date) {
        // DayOfWeek runs Monday 1 to Sunday 7, so the modulo moves Sunday to 0 and leaves Saturday
        // at 6; for example Sunday gives 7 % 7 = 0.
        return date.getDayOfWeek().getValue() % 7;
    }

    @Test
    public void planFromBottomBarShowsLevelTotalsWeekAndHistory() throws Exception {
        load();
        // Both readings are dated now. 7 + 20 gives the 27 ayahs in total, and 120 + 300 s = 420 s
        // gives the 7 minutes.
        read(1, 7, 120, 0, "");
        read(8, 20, 300, 0, "");
        CommunityActivity home = Host.launch(CommunityActivity.class, new Intent(Host.app(), CommunityActivity.class));
        home.findViewById(R.id.userPage).performClick();
        Activity plan = Host.next();

        assertTrue(plan instanceof UserPlanTrackActivity);
        // 35 is the default 5-minute daily target over seven days. The history lists the newer
        // reading first; global ayas 8 to 27 are shown as sura 2, ayas 1 to 20.
        assertTrue(Host.screen(plan), Host.screen(plan).contains("[33] [ayahs to the next level] [7] [ayahs read at this level]"
                + " [27] [ayahs read in total] [1] [Qurans taken part in] [7 of 35 minutes this week]"
                + " [Al-Baqara] [2: 1 - 20] [Today] [Al-Faatiha] [1: 1 - 7] [Today]"));
        int[] expected = new int[7];
        // All 420 s fall on today, so today's bar is 420 / 60 = 7 and every other day is 0.
        expected[dayIndex(LocalDate.now(ZoneOffset.UTC))] = 7;
        BarChart chart = plan.findViewById(R.id.chart);
        assertEquals(Arrays.toString(expected), bars(chart).toString());
        // The seven weekday labels come first, then the single highlighted bar's marker text.
        assertEquals(Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "7 mins"), handed(chart));
    }

    @Test
    public void dailyTargetIsKeptInSettingsAndRedrawsThePlan() throws Exception {
        load();
        read(1, 7, 120, 0, "");
        UserPlanTrackActivity plan = Host.launch(UserPlanTrackActivity.class, new Intent(Host.app(), UserPlanTrackActivity.class));
        // Tapping the chart opens the daily target screen, which the next assertion reads with its
        // default of 5 minutes.
        plan.findViewById(R.id.chart).performClick();
        Activity target = Host.next();
        assertTrue(Host.screen(target), Host.screen(target).contains("[5 mins]"));

        // switch1 toggles the unit from minutes to ayahs, and the list item at position 2 picks
        // the 15-ayah target.
        target.findViewById(R.id.switch1).performClick();
        Host.settle();
        RecyclerView levels = target.findViewById(R.id.list);
        levels.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.settle();
        assertTrue(Host.screen(target), Host.screen(target).contains("[15 ayahs] [mins] [ayahs] [Beginner] [5 ayahs a day]"));
        // The settings row holds the unit flag (1 for ayahs), the ayah target and the minute
        // target, which keeps its earlier 5.
        assertEquals(week(1, 15, 5), db.getUserTargetSettings());
        target.findViewById(R.id.third_icon).performClick();
        assertTrue(target.isFinishing());
        // A finished activity's result does not reach the plan on its own in this test, so it is
        // handed over by hand before the plan's redraw is checked.
        shadowOf(plan).receiveResult(new Intent(plan, DailyTargetActivity.class), shadowOf(target).getResultCode(), null);
        // The weekly goal is 15 × 7 = 105; the bars now count ayahs, and the only reading today
        // has 7.
        assertTrue(Host.screen(plan), Host.screen(plan).contains("[7 of 105 ayahs this week]"));
        assertEquals(7, bars(plan.findViewById(R.id.chart)).stream().mapToInt(Integer::intValue).sum());

        // Back to minutes, a target of 30 from the bar; the screen opens on it again.
        plan.findViewById(R.id.chart).performClick();
        target = Host.next();
        target.findViewById(R.id.switch1).performClick();
        ((SeekBar) target.findViewById(R.id.target_seekBar)).setProgress(30);
        assertEquals(week(0, 15, 30), db.getUserTargetSettings());
        target.findViewById(R.id.third_icon).performClick();
        shadowOf(plan).receiveResult(new Intent(plan, DailyTargetActivity.class), shadowOf(target).getResultCode(), null);
        // The weekly goal is 30 × 7 = 210 minutes, and the reading's 120 s is 2 minutes.
        assertTrue(Host.screen(plan), Host.screen(plan).contains("[2 of 210 minutes this week]"));
        target = Host.launch(DailyTargetActivity.class, new Intent(Host.app(), DailyTargetActivity.class));
        assertTrue(Host.screen(target), Host.screen(target).contains("[30 mins]"));
        levels = target.findViewById(R.id.list);
        // On reopening, the list item at position 3 is the one marked as the current target.
        assertTrue(((RadioButton) levels.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.radioButton)).isChecked());
    }

    @Test
    public void statsPagesChartTheWeekAndTheMonthInTheTargetUnit() throws Exception {
        load();
        read(1, 7, 120, 0, "");
        // The older reading is dated ten days before the database's own date, so it can never fall
        // in the current week but always lands in the month chart.
        read(8, 20, 300, 0, LocalDate.parse(db.getDate()).minusDays(10) + " 12:00:00");
        DailyTargetActivity target = Host.launch(DailyTargetActivity.class, new Intent(Host.app(), DailyTargetActivity.class));
        // Fragment 0 is the week page and fragment 1 the month page; each carries its own chart
        // view.
        BarChart weekly = target.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.chart);
        BarChart monthly = target.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.chart);
        int today = dayIndex(LocalDate.now(ZoneOffset.UTC));

        int[] expected = new int[7];
        expected[today] = 2;
        assertEquals(Arrays.toString(expected), bars(weekly).toString());
        // The month has six five-day buckets, oldest first. Ten days back falls in the fourth
        // bucket (300 s = 5 min) and today in the last (120 s = 2 min).
        assertEquals("[0, 0, 0, 5, 0, 2]", bars(monthly).toString());
        // The month chart's x labels are day counts, followed by the markers of its two
        // highlighted bars.
        assertEquals(Arrays.asList("5", "10", "15", "20", "25", "30", "5 mins", "2 mins"), handed(monthly));
        assertEquals("2 mins", handed(weekly).get(7));

        // The unit switch on the target screen redraws both pages in place; no result has to be
        // passed back here.
        target.findViewById(R.id.switch1).performClick();
        expected[today] = 7;
        assertEquals(Arrays.toString(expected), bars(weekly).toString());
        // Counted in ayahs, the same two readings give 20 in the fourth bucket and 7 in the last.
        assertEquals("[0, 0, 0, 20, 0, 7]", bars(monthly).toString());
        assertEquals(Arrays.asList("20 ayahs", "7 ayahs"), handed(monthly).subList(6, 8));
    }

    // Rules, on a database seeded by the same calls as the first-run load.

    private void seed() {
        // No server is started and no first-run load is run; only the level and user rows are
        // written, which the weekly, monthly and level queries read.
        db = new QuranDatabaseManager(Host.app());
        db.insertLevels();
        db.insertUser();
    }

    @Test
    public void weekCountsFromItsSundayByDayAgainstTheTarget() {
        seed();
        // Dated relative to the week start, so this also checks the rule when it runs on a Sunday:
        // then the week starts today and the Sunday and Saturday before it are last week.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // Both this reading and the next are dated before this week's Sunday, so neither may
        // appear in the week.
        read(1, 100, 6000, 0, sunday.minusDays(7) + " 12:00:00");
        read(1, 200, 6000, 0, sunday.minusDays(1) + " 12:00:00");
        // One second after midnight on Sunday is still inside the week, at index 0.
        read(1, 3, 90, 0, sunday + " 00:00:01");
        read(1, 5, 150, 0, "");
        // A type 1 reading today, large enough that any leak into the counts would show.
        read(1, 50, 3000, 1, "");

        int[] ayas = new int[7];
        int[] minutes = new int[7];
        ayas[0] = 3;
        // 90 s on Sunday is truncated to 1 minute.
        minutes[0] = 1;
        // Added rather than set, so on a Sunday today's 5 ayahs join the 3 already at index 0 to
        // give 8.
        ayas[dayIndex(today)] += 5;
        // Seconds are summed per day before the division by 60: 90 + 150 on a Sunday is 4.
        minutes[dayIndex(today)] = today.equals(sunday) ? 4 : 2;
        assertEquals(Arrays.toString(ayas), db.getWeeklyProgress("total_aya").toString());
        assertEquals(Arrays.toString(minutes), db.getWeeklyProgress("read_total_time").toString());

        ContentValues target = new ContentValues();
        target.put("target_by_ayas", 10);
        // Only the ayah target is set, to 10 a day. The percentages below match a weekly goal of
        // 70: 35 is 50%, 71 is capped at 100%, and 0 gives 0%.
        db.updateUserSetting(target);
        assertEquals(50f, db.getWeeklyTargetPercentage(35), 0.01f);
        assertEquals(100f, db.getWeeklyTargetPercentage(71), 0.01f);
        assertEquals(0f, db.getWeeklyTargetPercentage(0), 0.01f);
    }

    @Test
    public void monthSumsFiveDayBucketsOldestFirst() {
        seed();
        LocalDate today = LocalDate.parse(db.getDate());
        // Reading i has 2^i ayahs and 2^i minutes, so every bucket sum shows exactly which days
        // went into it, and the ayah and minute columns expect the same list.
        int[] daysBack = {0, 4, 5, 9, 10, 24, 25, 29, 30};
        for (int i = 0; i < daysBack.length; i++) {
            read(1, 1 << i, 60 * (1 << i), 0, today.minusDays(daysBack[i]) + " 12:00:00");
        }
        // A type 1 reading today must not add its 500 ayahs or its 500 s to the last bucket.
        read(1, 500, 500, 1, today + " 12:00:00");

        // 29..25 back, 24..20, 19..15, 14..10, 9..5, 4..0; 30 days back is outside.
        List<Integer> expected = week(64 + 128, 32, 0, 16, 4 + 8, 1 + 2);
        assertEquals(expected, db.getMonthlyProgress(30, "total_aya"));
        assertEquals(expected, db.getMonthlyProgress(30, "read_total_time"));
    }

    @Test
    public void levelsFollowTheTotalVersesRead() {
        seed();
        // Each pair is ayahs added, then the expected level. Running totals are 0, 19, 20, 75,
        // 299, 300 and 450, giving levels 1, 1, 2, 3, 4, 5 and 6.
        int[][] steps = {{0, 1}, {19, 1}, {1, 2}, {55, 3}, {224, 4}, {1, 5}, {150, 6}};
        for (int[] step : steps) {
            if (step[0] > 0) {
                read(1, step[0], 60, 0, "");
            }
            // Read until two reads agree, as the plan screen does: each read adds the next level.
            int level = db.getUserLevel();
            while (level != db.getUserLevel()) {
                level = db.getUserLevel();
            }
            // The failure message carries the running total, so a failing step shows where the
            // boundary moved.
            assertEquals("total " + db.getReadAyasTotal(), step[1], level);
        }
        assertEquals(450, db.getReadAyasTotal());
        // Level 6 starts at 400 ayahs and level 7 at 500, and the final total of 450 lies between
        // them.
        assertEquals(400, db.getRequiredAyasInLevel(6));
        assertEquals(500, db.getRequiredAyasInLevel(7));
    }
}
