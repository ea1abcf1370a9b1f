/*
 * Checks the chart's marker popup and y-axis formatter; the marker is laid out at a fixed 100 by
 * 40 pixels so its offsets follow from the screen width.
 */
package app.market;

import android.app.Activity;
import android.widget.TextView;

import com.dornetia.live.R;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The chart's marker popup and y-axis labels. */
@RunWith(RobolectricTestRunner.class)
public class ChartLabelsTest {

    @Test
    public void theMarkerSitsInsideTheScreenAndNamesThePointsLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChartMarkerView marker = new ChartMarkerView(activity, R.layout.custom_marker_view,
                new ArrayList<>(Arrays.asList("09:30", "09:31", "09:32")));
        marker.layout(0, 0, 100, 40);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // At x 49 the popup is not shifted; from 50 up to half a width from the right edge it
        // centres at -50; closer to that edge it moves the full -100; y -40 lifts it by its own
        // height.
        assertEquals(0, marker.getXOffset(49));
        assertEquals(-50, marker.getXOffset(50));
        assertEquals(-50, marker.getXOffset(screenWidth - 50));
        assertEquals(-100, marker.getXOffset(screenWidth - 49));
        assertEquals(-40, marker.getYOffset(10));

        // The text should show the value 3.5 with two decimals, then the label at index 1 of the
        // list.
        marker.refreshContent(new Entry(3.5f, 1), null);
        assertEquals("3.50, 09:31", ((TextView) marker.findViewById(R.id.indices)).getText().toString());
    }

    @Test
    public void axisValuesShowTwoDecimalsWithoutAForcedLeadingZero() {
        ChartValueFormatter formatter = new ChartValueFormatter();
        assertEquals("1234.57", formatter.getFormattedValue(1234.567f, null));
        assertEquals(".50", formatter.getFormattedValue(0.5f, null));
    }
}
