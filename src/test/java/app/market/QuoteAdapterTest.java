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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** How QuoteAdapter binds a scraped row: price format, change text, colour and arrow. */
@RunWith(RobolectricTestRunner.class)
public class QuoteAdapterTest {

    private static View bind(String lastPrice, String chg, String perChange) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> row = new HashMap<>();
        row.put("Company", "XYZ");
        row.put("Name", "Xyz Corp");
        row.put("LastPrice", lastPrice);
        row.put("Chg", chg);
        row.put("PerChange", perChange);
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row);
        return new QuoteAdapter(rows, activity, false, 1).getView(0, null, new ListView(activity));
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void aRiseShowsTheCommaPriceAndAGreenUpArrow() {
        View row = bind("1,234.50", "+12.30", "(+1.01%)");
        assertEquals("XYZ", text(row, R.id.symbol).getText().toString());
        assertEquals("Xyz Corp", text(row, R.id.lowhigh).getText().toString());
        assertEquals("1,234.50", text(row, R.id.currentprice).getText().toString());
        assertEquals("12.30(1.01%)", text(row, R.id.price_diff).getText().toString());
        TestSupport.assertQuoteStyle(row, "#8ECF61", R.drawable.up_pix);
    }

    @Test
    public void aFallShowsARedDownArrowAndPricesUnderOneHaveNoLeadingZero() {
        View row = bind("0.5", "-3.20", "(-0.50%)");
        assertEquals(".50", text(row, R.id.currentprice).getText().toString());
        assertEquals("-3.20(-0.50%)", text(row, R.id.price_diff).getText().toString());
        TestSupport.assertQuoteStyle(row, "#ED3B3B", R.drawable.down_pix);
    }

    @Test
    public void anNaChangeStopsTheRowAfterItsSymbol() {
        View row = bind("79.97", "N/A", "N/A");
        assertEquals("XYZ", text(row, R.id.symbol).getText().toString());
        assertEquals("", text(row, R.id.currentprice).getText().toString());
        assertEquals("", text(row, R.id.price_diff).getText().toString());
    }
}
