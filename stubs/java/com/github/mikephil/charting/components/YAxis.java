// Stand-in for MPAndroidChart 2.x's YAxis: the y-axis styling the app sets (stored; never drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private boolean enabled = true;
    private YAxisValueFormatter valueFormatter;
    private boolean drawAxisLine = true;
    private int axisLineColor;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private boolean forceLabels;
    private float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
