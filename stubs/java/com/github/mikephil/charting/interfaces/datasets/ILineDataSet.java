// Stand-in for MPAndroidChart 2.x's ILineDataSet: what LineChart's polyline reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getYVals();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();
}
