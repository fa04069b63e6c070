// Stand-in for MPAndroidChart's BarData: the x labels and the one bar data set of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }

    public void setDrawValues(boolean enabled) {
        // The stand-in chart never draws value labels.
    }
}
