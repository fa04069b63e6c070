/*
 * Draws a bar chart of the user's progress over a 30-day month, read from QuranDatabaseManager.
 * showChartData, which implements DailyTargetActivity.ChartDataViewers, picks the progress column
 * from the user's target settings, loads the values into monthlyProgress and builds the bars
 * through getBarDataMonthly and getXAxisValuesMonthly. Every value above zero is then highlighted
 * so the custom marker view shows on it, while taps and drags cannot change the highlights. The
 * host must be a DailyTargetActivity, since its previousLanguage is read when making the marker.
 */
package com.solriren.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.solriren.R;
import com.solriren.activity.DailyTargetActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.helperClasses.MyValueFormatter;
import com.solriren.view_controllers.CustomMarkerView;

import java.util.ArrayList;
import java.util.List;

public class MonthlyStatsFragment extends Fragment implements DailyTargetActivity.ChartDataViewers {

    Context context;
    View rootView;
    /**
     * Filled by showChartData; both data builders index into it and need it loaded first.
     */
    List<Integer> monthlyProgress;
    QuranDatabaseManager quranDatabaseManager;
    /**
     * Fixed at 30 in showChartData; sets how many x-axis labels exist and how many line entries
     * are read.
     */
    int monthMaxDays;

    public MonthlyStatsFragment() {}
    /**
     * Stays null if the font asset fails to load, and the chart is still built afterwards.
     */
    Typeface typefaceBold = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        context = rootView.getContext();

        quranDatabaseManager = new QuranDatabaseManager(context);
        try {
            typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        showChartData();
        return rootView;
    }


    /**
     * Builds one bar for each index 0 to 5, matching the six labels getXAxisValuesMonthly makes
     * for 30 days; monthlyProgress must hold at least six values or get throws.
     */
    public BarData getBarDataMonthly() {
        ArrayList<BarEntry> group1 = new ArrayList<BarEntry>();

        for (int i = 0; i < 6; i++) {
                group1.add(new BarEntry(monthlyProgress.get(i), i));
        }

       BarDataSet barDataSets = new BarDataSet(group1, "User Stats");
       barDataSets.setColor(getResources().getColor(R.color.graphlightTeal));
       barDataSets.setValueTextColor(getResources().getColor(R.color.lightTeal));
       barDataSets.setValueTextSize(15f);
       barDataSets.setValueTypeface(typefaceBold);
       barDataSets.setHighlightEnabled(true);
       barDataSets.setHighLightColor(getResources().getColor(R.color.lightTeal));
       barDataSets.setValueFormatter(new MyValueFormatter());

        BarData barData = new BarData(getXAxisValuesMonthly(), barDataSets);
        // Value text is turned off for the whole data, so numbers appear only through the marker
        // view on highlighted bars.
        barData.setDrawValues(false);

        return barData;
    }

    /**
     * Builds one line point per day up to monthMaxDays, so monthlyProgress needs at least that
     * many values; value text is made transparent and highlighting is off.
     */
    public LineData lineDataMonthly() {
        ArrayList<Entry> lineEntries = new ArrayList<Entry>();

        for (int i = 0; i < monthMaxDays; i++) {
            lineEntries.add(new Entry(monthlyProgress.get(i), i));
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        lineDataSet.setColor(getResources().getColor(R.color.graphlightTeal));
        lineDataSet.setValueTextColor(getResources().getColor(R.color.transparent));
        lineDataSet.setCircleColor(getResources().getColor(R.color.darkTeal));
        lineDataSet.setCircleColorHole(getResources().getColor(R.color.darkTeal));
        lineDataSet.setHighlightEnabled(false);
        LineData lineData = new LineData(getXAxisValuesMonthly(), lineDataSet);

        return lineData;
    }
    /**
     * Example: with monthMaxDays 30, j steps through 5, 10, 15, 20, 25, 30 while i goes 0 to 5,
     * giving labels "5" to "30"; a 28-day month would give five labels, ending at "25".
     */
    private List<String> getXAxisValuesMonthly() {
        // One label every five days
        List<String> xAxis = new ArrayList<String>();
        for (int i = 0, j=5; j <= monthMaxDays; j+=5,i++) {
            xAxis.add(i,String.valueOf(j));
        }

        return xAxis;

    }

    @Override
    public void showChartData() {
        BarChart chart = (BarChart) rootView.findViewById(R.id.chart);
        // Clearing first means a repeated call replaces the previous data rather than adding to
        // it.
        chart.clear();

        monthMaxDays = 30;

        // A first setting of 0 charts the read_total_time column; any other value, or no settings
        // at all, charts the total_aya column.
        List<Integer> userSettings = quranDatabaseManager.getUserTargetSettings();
        String columnName = "total_aya";
        if(userSettings != null && userSettings.get(0) == 0) {
            columnName = "read_total_time";
        }
        monthlyProgress = quranDatabaseManager.getMonthlyProgress(monthMaxDays, columnName);

        chart.setData(getBarDataMonthly());
        chart.setDescription("");
        chart.animateXY(2000, 2000);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawGridBackground(false);
        chart.setDrawHighlightArrow(false);
        chart.setDrawValueAboveBar(true);
        chart.setBorderColor(Color.TRANSPARENT);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(getResources().getColor(R.color.lightGrey));
        chart.getXAxis().setAxisLineColor(getResources().getColor(R.color.darkTeal));
        chart.getXAxis().setAxisLineWidth(2f);
        chart.getXAxis().setTypeface(typefaceBold);
        chart.getXAxis().setTextSize(10f);
        chart.getLegend().setEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);

        // The marker receives the chosen column name, and the cast requires the host context to be
        // a DailyTargetActivity.
        CustomMarkerView mv = new CustomMarkerView(context, R.layout.chart_marker_view, columnName, ((DailyTargetActivity)context).previousLanguage);
        chart.setMarkerView(mv);
        // Highlights are set before user highlighting is turned off on the next two lines, so the
        // preset highlights stay as they are.
        highlightValues(monthlyProgress, chart);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.invalidate();
    }

    /**
     * Collects the index of every value above zero on data set 0 and applies them in one call;
     * with no positive values the chart's highlights are left untouched. Example: values 0, 4, 0,
     * 2 give highlights at indices 1 and 3.
     */
    void highlightValues(List<Integer> allValues, BarChart chart) {
        ArrayList<Highlight> highlights = new ArrayList<>();
        for(int i = 0; i < allValues.size(); i ++) {
            if(allValues.get(i) > 0) {
                highlights.add(new Highlight(i, 0));
            }
        }
        if(highlights.size() > 0) {
            Highlight highlight[] = new Highlight[highlights.size()];
            for(int i = 0; i < highlights.size(); i ++) {
                highlight[i] = highlights.get(i);
            }
            chart.highlightValues(highlight);
        }

    }
}
