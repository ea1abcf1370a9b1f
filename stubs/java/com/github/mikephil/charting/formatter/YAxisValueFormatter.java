// Stand-in for MPAndroidChart 2.x's YAxisValueFormatter: turns a y-axis value into its label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
