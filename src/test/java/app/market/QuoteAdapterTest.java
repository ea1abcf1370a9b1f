/*
 * Binds hand-built rows through QuoteAdapter and reads back the row view's texts, colour and
 * arrow. row builds the map keys the adapter reads, and bind feeds the rows through one recycled
 * view, returning it after the last bind.
 */
package app.market;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornetia.live.R;
import com.dornetia.live.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** How QuoteAdapter binds a scraped row: price format, change text, colour and arrow. */
@RunWith(RobolectricTestRunner.class)
public class QuoteAdapterTest {

    private static Map<String, String> row(String company, String lastPrice, String chg, String perChange) {
        Map<String, String> row = new HashMap<>();
        row.put("Company", company);
        row.put("Name", company + " Corp");
        row.put("LastPrice", lastPrice);
        row.put("Chg", chg);
        row.put("PerChange", perChange);
        return row;
    }

    /** Binds the rows in order into one recycled row view, as a scrolling list does. */
    @SafeVarargs
    private static View bind(Map<String, String>... data) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuoteAdapter adapter = new QuoteAdapter(Arrays.asList(data), activity, false, 1);
        View view = null;
        // Each call gets the view the previous call returned, so the checks see only what the last
        // bind set and catch values left over from earlier rows.
        for (int i = 0; i < data.length; i++) {
            view = adapter.getView(i, view, new ListView(activity));
        }
        return view;
    }

    private static View bind(String lastPrice, String chg, String perChange) {
        // Wraps one quote under the symbol XYZ, whose name becomes "XYZ Corp".
        return bind(row("XYZ", lastPrice, chg, perChange));
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void aRiseShowsTheCommaPriceAndAGreenUpArrow() {
        View row = bind("1,234.50", "+12.30", "(+1.01%)");
        assertEquals("XYZ", text(row, R.id.symbol).getText().toString());
        assertEquals("XYZ Corp", text(row, R.id.lowhigh).getText().toString());
        assertEquals("1,234.50", text(row, R.id.currentprice).getText().toString());
        // The plus signs are dropped while the percent keeps its brackets: "+12.30" and "(+1.01%)"
        // become "12.30(1.01%)".
        assertEquals("12.30(1.01%)", text(row, R.id.price_diff).getText().toString());
        TestSupport.assertQuoteStyle(row, "#8ECF61", R.drawable.up_pix);
    }

    @Test
    public void aFallShowsARedDownArrowAndPricesUnderOneHaveNoLeadingZero() {
        View row = bind("0.5", "-3.20", "(-0.50%)");
        // A price of 0.5 is shown with two decimals and no leading zero, as ".50".
        assertEquals(".50", text(row, R.id.currentprice).getText().toString());
        assertEquals("-3.20(-0.50%)", text(row, R.id.price_diff).getText().toString());
        TestSupport.assertQuoteStyle(row, "#ED3B3B", R.drawable.down_pix);
    }

    @Test
    public void aRecycledRowWithoutNumbersShowsItsOwnTextInRed() {
        View row = bind(row("AAPL", "189.84", "+2.69", "(+1.44%)"), row("RDDT", "47.50 +0.00", "N/A", "N/A"));
        assertEquals("RDDT", text(row, R.id.symbol).getText().toString());
        assertEquals("RDDT Corp", text(row, R.id.lowhigh).getText().toString());
        assertEquals("47.50 +0.00", text(row, R.id.currentprice).getText().toString());
        // The two "N/A" values are joined as they are, and red with a down arrow replaces the
        // green the rising AAPL row set on the same view.
        assertEquals("N/AN/A", text(row, R.id.price_diff).getText().toString());
        TestSupport.assertQuoteStyle(row, "#ED3B3B", R.drawable.down_pix);
    }
}
