/*
 * Formats chart Y-axis values with exactly two decimal places and no grouping separators, so
 * 1234.5 becomes "1234.50" and 0.5 becomes ".50".
 */
package app.market;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class ChartValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mDecimalFormat;

    public ChartValueFormatter() {
        mDecimalFormat = new DecimalFormat("#####.00"); // use two decimals
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mDecimalFormat.format(value);
    }
}
