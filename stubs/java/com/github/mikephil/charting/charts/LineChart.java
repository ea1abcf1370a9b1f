// Stand-in for MPAndroidChart 2.x's LineChart: a View that keeps its LineData, axes, legend and marker.
// No renderer is rebuilt: onDraw draws the first data set's entries as one polyline scaled to the view
// (inside the viewport offsets), in that data set's colour and line width, and nothing more. The other
// settings are ignored; animateX only redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private LineData data;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The text is ignored in this stub, and onDraw draws nothing when there is no data, unlike
     * MPAndroidChart, which paints this text on an empty chart.
     */
    public void setNoDataText(String text) {
    }

    public void setDescription(String description) {
    }

    public void setNoDataTextDescription(String text) {
    }

    /**
     * Touch, drag, scale and pinch settings are ignored here and the view handles no gestures,
     * unlike MPAndroidChart, which pans and zooms on touch.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    /** Offsets in pixels between the view's edges and the plotted area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        this.offsetLeft = left;
        this.offsetTop = top;
        this.offsetRight = right;
        this.offsetBottom = bottom;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The marker is dropped, so none is ever drawn, unlike MPAndroidChart, which draws it over a
     * highlighted value.
     */
    public void setMarkerView(MarkerView markerView) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** No animation is rebuilt: the chart is just redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        ILineDataSet dataSet = data.getDataSetByIndex(0);
        List<Entry> entries = dataSet == null ? null : dataSet.getYVals();
        if (entries == null || entries.isEmpty()) {
            return;
        }

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getXIndex());
            maxX = Math.max(maxX, e.getXIndex());
            minY = Math.min(minY, e.getVal());
            maxY = Math.max(maxY, e.getVal());
        }

        float strokeWidth = dataSet.getLineWidth() * getResources().getDisplayMetrics().density;
        float inset = strokeWidth / 2f;
        float left = offsetLeft + inset;
        float top = offsetTop + inset;
        float right = getWidth() - offsetRight - inset;
        float bottom = getHeight() - offsetBottom - inset;
        if (right <= left || bottom <= top) {
            return;
        }

        linePath.reset();
        boolean first = true;
        for (Entry e : entries) {
            float x = maxX == minX
                    ? (left + right) / 2f
                    : left + (e.getXIndex() - minX) * (right - left) / (maxX - minX);
            float y = maxY == minY
                    ? (top + bottom) / 2f
                    : bottom - (e.getVal() - minY) * (bottom - top) / (maxY - minY);
            if (first) {
                linePath.moveTo(x, y);
                first = false;
            } else {
                linePath.lineTo(x, y);
            }
        }
        linePaint.setColor(dataSet.getColor());
        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(linePath, linePaint);
    }
}
