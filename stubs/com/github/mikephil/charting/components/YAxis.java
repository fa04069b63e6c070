// Stand-in for MPAndroidChart's YAxis: the stand-in chart draws no y axis.
package com.github.mikephil.charting.components;

public class YAxis {

    public void setEnabled(boolean enabled) {
    }
}
