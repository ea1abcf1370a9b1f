// Stand-in for MPAndroidChart 2.x's XAxis: the stand-in chart draws no axes, so its styling is ignored.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    public void setEnabled(boolean enabled) {
    }

    public void setDrawGridLines(boolean drawGridLines) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public boolean isDrawLabelsEnabled() {
        return true;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
    }

    public void setXOffset(float xOffset) {
    }
}
