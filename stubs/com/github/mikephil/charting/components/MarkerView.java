// Stand-in for MPAndroidChart's MarkerView: a RelativeLayout holding the inflated marker layout, drawn by the chart above each highlighted bar.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each drawing with the entry the marker stands for. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Shift from the marker point (centre of the bar's top) to the marker's left edge. */
    public abstract int getXOffset(float xpos);

    /** Shift from the marker point to the marker's top edge. */
    public abstract int getYOffset(float ypos);
}
