// Stand-in for MPAndroidChart 2.x's XAxis: the x-axis styling the app sets (stored; never drawn).
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        BOTTOM, BOTTOM_INSIDE
    }

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private int spaceBetweenLabels = 4;
    private boolean avoidFirstLastClipping;
    private float xOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = characters;
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
        this.avoidFirstLastClipping = avoid;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }
}
