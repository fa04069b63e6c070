// Stand-in for MPAndroidChart's LineData: compile-only shape (no chart draws lines).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    public LineData(List<String> xVals, LineDataSet dataSet) {
    }
}
