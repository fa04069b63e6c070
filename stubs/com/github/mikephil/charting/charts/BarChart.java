// Stand-in for MPAndroidChart's BarChart: a View drawing one bar per entry scaled to the largest value, the x labels under them and the marker view above each highlighted bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private MarkerView markerView;
    private Highlight[] highlights = new Highlight[0];

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        highlights = new Highlight[0];
        invalidate();
    }

    /**
     * A null array, which the library accepts to clear all highlights, is stored as is here and is
     * not checked before onDraw reads its length.
     */
    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights;
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    // Settings of the library's chart that the stand-in's plain drawing has no use for.

    public void setDescription(String description) {
    }

    /**
     * Draws at once in this stub, while the library animates the bars in along both axes over the
     * given milliseconds.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawHighlightArrow(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        // Only the first data set is drawn, while the library draws every set in the chart data.
        BarDataSet dataSet = data.getDataSetByIndex(0);
        List<BarEntry> entries = dataSet.getYVals();
        List<String> labels = data.getXVals();
        float density = getResources().getDisplayMetrics().density;

        int slots = labels.size();
        float max = 0f;
        for (BarEntry e : entries) {
            slots = Math.max(slots, e.getXIndex() + 1);
            max = Math.max(max, e.getVal());
        }
        if (slots == 0) {
            return;
        }
        float slotWidth = (float) getWidth() / slots;

        // Room for a marker above the highest bar, and for the labels under the axis line.
        float top = 0f;
        if (markerView != null && highlights.length > 0) {
            markerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            top = markerView.getMeasuredHeight();
        }
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTypeface(xAxis.getTypeface());
        float baseline = getHeight() - paint.getFontSpacing() * 1.5f;
        float scale = max > 0 ? (baseline - top) / max : 0f;

        for (BarEntry e : entries) {
            float left = slotWidth * e.getXIndex();
            paint.setColor(isHighlighted(e.getXIndex()) && dataSet.isHighlightEnabled()
                    ? dataSet.getHighLightColor() : dataSet.getColor());
            canvas.drawRect(left + slotWidth * 0.15f, baseline - e.getVal() * scale, left + slotWidth * 0.85f, baseline, paint);
        }

        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
        canvas.drawLine(0, baseline, getWidth(), baseline, paint);

        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), slotWidth * (i + 0.5f), baseline + paint.getFontSpacing(), paint);
        }

        if (markerView == null) {
            return;
        }
        for (Highlight h : highlights) {
            for (BarEntry e : entries) {
                if (e.getXIndex() != h.getXIndex()) {
                    continue;
                }
                markerView.refreshContent(e, h);
                markerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                float x = slotWidth * (e.getXIndex() + 0.5f);
                float y = baseline - e.getVal() * scale;
                canvas.save();
                canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
                markerView.draw(canvas);
                canvas.restore();
            }
        }
    }

    private boolean isHighlighted(int xIndex) {
        for (Highlight h : highlights) {
            if (h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }
}
