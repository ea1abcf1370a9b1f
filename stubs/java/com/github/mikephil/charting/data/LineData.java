// Stand-in for MPAndroidChart 2.x's LineData: the x labels and the line data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    /** Returns null when there is no data set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        if (dataSets == null || index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public void setXVals(List<String> xVals) {
        this.xVals = xVals;
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** Nothing is cached: the chart reads the entries afresh on every draw. */
    public void notifyDataChanged() {
    }
}
