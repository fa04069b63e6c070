/*
 * Chart marker that shows a highlighted value as a whole number with an ayahs or minutes unit,
 * drawn centred above the point. The unit depends on byColumn, which is fixed at construction.
 */
package com.solriren.view_controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solriren.R;

public class CustomMarkerView extends MarkerView{
    private TextView tvContent;
    Context context;
    /**
     * Any column name containing "aya" labels values as ayahs; every other name labels them as
     * minutes.
     */
    String byColumn;
    String language;
    public  CustomMarkerView (Context context, int layoutResource,String byColumn,String language) {
        super(context, layoutResource);
        this.context=context;

        tvContent = (TextView) findViewById(R.id.tvContent);
        this.byColumn=byColumn;
        this.language=language;
    }
    // callbacks every time the MarkerView is redrawn, can be used to update the
// content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The font is loaded from assets again on every refresh; if that fails, null is applied
        // and the view keeps the default typeface.
        Typeface typefaceBold=null;
        try {
            typefaceBold=Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");

        }
        catch (Exception ex){ex.printStackTrace();}
        tvContent.setTypeface(typefaceBold);
        tvContent.setTextSize(10);

        if(byColumn.contains("aya")) {
            // The value is cast to int, dropping any fraction, so 12.7 shows as 12.
            tvContent.setText(((int) e.getVal()) + " "+context.getString(R.string._ayahs));
        }
        else {
            tvContent.setText(((int) e.getVal()) + " "+context.getString(R.string.mins));
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
