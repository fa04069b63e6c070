// Stand-in for MPAndroidChart's LineDataSet: compile-only shape (no chart draws lines).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
    }

    public void setCircleColorHole(int color) {
    }
}
