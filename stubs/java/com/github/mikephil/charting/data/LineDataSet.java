// Stand-in for MPAndroidChart 2.x's LineDataSet: the entries of one line and its styling. Only the
// entries, the colour and the line width are drawn; the other settings are ignored.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> yVals;
    private int color = Color.rgb(64, 128, 224);
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public void setYVals(List<Entry> yVals) {
        this.yVals = yVals;
    }

    @Override
    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setFillColor(int fillColor) {
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float circleRadius) {
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setDrawFilled(boolean drawFilled) {
    }
}
