/*
 * Draws a seven-day bar chart of the user's reading progress. onCreateView inflates the layout,
 * creates the database manager and loads a bold font, then calls showChartData. showChartData
 * reads the target setting to choose which progress column to chart, loads the weekly values into
 * weeklyProgress and builds the bars through getBarDataWeekly. It then highlights every day with a
 * positive value so its marker shows, and turns tap and drag highlighting off. showChartData also
 * serves as the ChartDataViewers callback and uses rootView, so it only works after onCreateView
 * has run.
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
import java.util.Arrays;
import java.util.List;

public class WeeklyStatsFragment extends Fragment implements DailyTargetActivity.ChartDataViewers{

    View rootView;

    Context context;

    QuranDatabaseManager quranDatabaseManager;

    Typeface typefaceBold=null;

    /**
     * Per-day values loaded from the database. Index i lines up with day label i, and
     * showChartData fills the list before any chart data is built.
     */
    List<Integer> weeklyProgress;

    public WeeklyStatsFragment(){

    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView =inflater.inflate(R.layout.fragment_stats, container, false);
        // This context is reused for the database, the font asset and the marker view. The marker
        // setup casts it to DailyTargetActivity, so the fragment must be hosted by that activity.
        context=rootView.getContext();
        quranDatabaseManager = new QuranDatabaseManager(context);
        try {
            // If loading the font throws, the exception is printed and typefaceBold stays null;
            // chart setup continues either way.
            typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        showChartData();
        return rootView;
    }

    /**
     * Turns the first seven weeklyProgress values into bars at x indices 0 to 6; for example, a
     * value of 12 at index 1 becomes a bar of height 12 over the second label. List.get throws if
     * fewer than seven values were loaded.
     */
    public BarData getBarDataWeekly(){
        ArrayList<BarEntry> group1 = new ArrayList<>();
        for(int i=0;i<7;i++)
            group1.add(new BarEntry(weeklyProgress.get(i),i));

        BarDataSet barDataSet1 = new BarDataSet(group1, "User Stats");
        barDataSet1.setColor(getResources().getColor(R.color.graphlightTeal));
        barDataSet1.setValueTextColor(getResources().getColor(R.color.lightTeal));
        barDataSet1.setValueTextSize(15);
        barDataSet1.setValueTypeface(typefaceBold);

        barDataSet1.setHighlightEnabled(true);
        barDataSet1.setHighLightColor(getResources().getColor(R.color.lightTeal));

        barDataSet1.setValueFormatter(new MyValueFormatter());
        BarData bd =  new BarData(getXAxisValuesWeekly(),barDataSet1);
        // Bar values are not drawn as text, so numbers appear only through the marker view on
        // highlighted bars.
        bd.setDrawValues(false);
        return bd;

    }

    /**
     * Builds the same seven points as a line data set with the shared day labels; its value text
     * is transparent and highlighting is off.
     */
    public LineData lineDataWeekly()
    {
        ArrayList<Entry> line = new ArrayList<Entry>();

        for(int i=0; i<7; i++)
        {
            line.add(new Entry(weeklyProgress.get(i), i));
        }


        LineDataSet lineDataSet = new LineDataSet(line, "");
        lineDataSet.setColor( getResources().getColor(R.color.lighterTeal));
        lineDataSet.setValueTextColor(getResources().getColor(R.color.transparent));
        lineDataSet.setCircleColor(getResources().getColor(R.color.darkTeal));
        lineDataSet.setCircleColorHole(getResources().getColor(R.color.darkTeal));
        lineDataSet.setHighlightEnabled(false);

        return new LineData(getXAxisValuesWeekly(), lineDataSet);
    }

    /**
     * Entry i of the daysOfWeek_dt array labels bar i, so the array must list the days in the same
     * order as the progress values.
     */
    private  List<String> getXAxisValuesWeekly()
    {
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.daysOfWeek_dt));
        return labels;
    }

    @Override
    public void showChartData()
    {

        BarChart barChart;
        barChart = (BarChart) rootView.findViewById(R.id.chart);
        // Clearing first drops earlier data, so a repeated call redraws from freshly loaded
        // values.
        barChart.clear();
        List<Integer> setting = quranDatabaseManager.getUserTargetSettings();
        String column = "total_aya";
        // A null setting keeps the aya-count column. A first setting of 0 switches to reading
        // time, and any other value keeps aya count.
        if(setting!=null) {
            if(setting.get(0)==0)
                column = "read_total_time";
        }
        weeklyProgress = quranDatabaseManager.getWeeklyProgress(column);
        barChart.setData(getBarDataWeekly());
        barChart.setDescription("");
        barChart.animateXY(2000, 2000);
        barChart.setBackgroundColor(Color.TRANSPARENT);
        barChart.setDrawGridBackground(false);
        barChart.setDrawHighlightArrow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setBorderColor(Color.TRANSPARENT);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setTextColor(getResources().getColor(R.color.lightGrey));
        barChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.darkTeal));
        barChart.getXAxis().setAxisLineWidth(2.0f);
        barChart.getXAxis().setTypeface(typefaceBold);
        barChart.getXAxis().setTextSize(10);
        barChart.getLegend().setEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);
        // The marker gets the same column name used for the query, plus the activity's
        // previousLanguage field, which is why the context must be a DailyTargetActivity.
        CustomMarkerView mv = new CustomMarkerView(context, R.layout.chart_marker_view,column, ((DailyTargetActivity) context).previousLanguage);
        barChart.setMarkerView(mv);

        // Highlights are applied before tap and drag highlighting are disabled, so the positive
        // days stay marked and the user cannot change the selection.
        highlightValues(weeklyProgress,barChart);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setHighlightPerTapEnabled(false);
        barChart.invalidate();
    }

    /**
     * Adds one Highlight on data set 0 for each index whose value is above zero, then applies them
     * all in one call. For example, [0,5,0,2,0,0,0] highlights indices 1 and 3. When no day is
     * positive, the chart's highlight call is skipped.
     */
    void  highlightValues(List<Integer> allValues, BarChart barChart)
    {
        ArrayList<Highlight> highs = new ArrayList<>();
        for(int i=0; i<allValues.size();i++)
        {
            if(allValues.get(i)>0)
                highs.add(new Highlight(i,0));
        }
        if(highs.size()>0){
            Highlight[] highlights = new Highlight[highs.size()];
            for(int i=0; i<highs.size();i++)
            {
                highlights[i]= highs.get(i);
            }
            barChart.highlightValues(highlights);
        }

    }

}
