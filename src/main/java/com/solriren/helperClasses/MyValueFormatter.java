/*
 * Chart value formatter that labels each value as a whole number followed by " ayahs", cutting off
 * the fraction toward zero, e.g. 12.9f gives "12 ayahs".
 */
package com.solriren.helperClasses;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return ((int)value)+" ayahs";
    }
}
