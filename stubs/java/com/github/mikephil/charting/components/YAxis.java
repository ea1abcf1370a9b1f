// Stand-in for MPAndroidChart 2.x's YAxis: the stand-in chart draws no axes, so its styling is ignored.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    public void setEnabled(boolean enabled) {
    }

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setYOffset(float yOffset) {
    }
}
