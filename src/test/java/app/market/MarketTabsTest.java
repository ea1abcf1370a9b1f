/*
 * Builds MainActivity under Robolectric and checks each market tab's list against the HTML table
 * of its page, fetched separately with Jsoup. showTab finds a tab by title and waits for its rows,
 * pageRows keeps the full data rows, and checkRows compares symbols in order plus four cells per
 * row. Remote config switches optional tabs on before the activity is built and is reset after
 * every test.
 */
package app.market;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dornetia.live.GraphPage;
import com.dornetia.live.MainActivity;
import com.dornetia.live.R;
import com.dornetia.live.TestSupport;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each market tab, shown in MainActivity's pager, lists the rows of its stand-in page in order. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabsTest {
    /**
     * Kept from the last showTab call so a test can read which activity a tap started.
     */
    private MainActivity activity;

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @After
    public void defaultConfig() throws IOException {
        // Some tests switch on optional tabs through remote config; an empty config after each
        // test keeps that from reaching the next one.
        TestSupport.activateRemoteConfig("");
    }

    private ListView showTab(String title) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        int index = 0;
        // Walks page titles from index 0 until one matches, so the title must belong to a tab that
        // the current config shows.
        while (!pages.getPageTitle(index).equals(title)) {
            index++;
        }
        pager.setCurrentItem(index);
        ListView list = pages.getItem(index).getView().findViewById(R.id.listView1);
        // The rows are not there when setup returns, so this polls until the list has an adapter
        // with at least one row.
        TestSupport.waitFor(title + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<Element> pageRows(String path) throws IOException {
        List<Element> rows = new ArrayList<>();
        for (Element row : Jsoup.connect("https://finance.yahoo.com" + path).get().select("table tbody tr")) {
            // Rows with fewer than ten cells are dropped; checkRows reads cells 0 and 6 to 9, so
            // every kept row has them all.
            if (row.select("td").size() >= 10) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String shownSymbol(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.symbol)).getText().toString();
    }

    /** Also checks that volume, average volume, market cap and P/E each keep their own cell. */
    private ListView checkRows(String title, String path) throws IOException {
        ListView list = showTab(title);
        List<Element> page = pageRows(path);
        List<String> expected = new ArrayList<>();
        for (Element row : page) {
            expected.add(row.select("td").get(0).text());
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(shownSymbol(list, i));
            // Page rows are indexed by list position, so the tab must not show more rows than the
            // page holds; the final list comparison also catches fewer.
            Elements cells = page.get(i).select("td");
            Map<String, String> row = ((QuoteAdapter) list.getAdapter()).rows.get(i);
            assertEquals(cells.get(6).text(), row.get("Volume"));
            assertEquals(cells.get(7).text(), row.get("AvgVolume"));
            // The market cap is read under "Market" when the row has that key, else under
            // "MarketCap", so either key passes.
            assertEquals(cells.get(8).text(), row.getOrDefault("Market", row.get("MarketCap")));
            assertEquals(cells.get(9).text(), row.get("PERatio"));
        }
        assertEquals(expected, shown);
        return list;
    }

    @Test
    public void indicesTabListsTheWorldIndicesAndARowTapOpensItsQuote() throws IOException {
        ListView list = checkRows("Indices", "/world-indices");

        // The first row's cell 3 holds price, change and bracketed percent separated by spaces;
        // for "100.00 +1.00 (+1.01%)" the intent should carry "100.00" and "+1.01%".
        String[] cell = pageRows("/world-indices").get(0).select("td").get(3).text().split(" ");
        list.getAdapter().getView(0, null, list).findViewById(R.id.mycaerd).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("^DJI", opened.getStringExtra("USLiveWeb"));
        assertEquals(cell[0], opened.getStringExtra("LastPrice"));
        assertEquals(cell[2].replace("(", "").replace(")", ""), opened.getStringExtra("PerChange"));
    }

    @Test
    public void moversTabListsTheMostActive() throws IOException {
        checkRows("Movers", "/most-active");
    }

    /** A pull runs the listener the tab registered, which loads the page again into a new adapter. */
    private static void pullToRefresh(ListView list) throws ReflectiveOperationException {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The listener the tab registered is private to SwipeRefreshLayout, so reflection reads it
        // to fire a refresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ListAdapter before = list.getAdapter();
        // Refreshing is set first, so the wait below only passes once the tab has turned it off
        // again.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Waits for a new adapter instance, not just new rows, and for the spinner to stop.
        TestSupport.waitFor("reloaded rows", () -> list.getAdapter() != before && !refresh.isRefreshing());
    }

    @Test
    public void trendingTabListsTheTrendingTickersAndReloadsOnAPull() throws Exception {
        pullToRefresh(checkRows("Trending", "/trending-tickers"));
    }

    @Test
    public void gainerTabListsTheGainers() throws IOException {
        checkRows("Gainer", "/gainers");
    }

    @Test
    public void loserTabListsTheLosers() throws IOException {
        checkRows("Loser", "/losers");
    }

    @Test
    public void cryptoTabListsTheCryptocurrencies() throws IOException {
        checkRows("Crypto", "/cryptocurrencies");
    }

    @Test
    public void commodityTabShowsWhenTheConfigTurnsItOn() throws IOException {
        // Set before showTab builds the activity, so the Commodity tab is present when the pager
        // is filled.
        TestSupport.activateRemoteConfig("commodity=true\n");
        checkRows("Commodity", "/commodities");
    }

    @Test
    public void etfTabShowsWhenTheConfigTurnsItOnAndReloadsOnAPull() throws Exception {
        TestSupport.activateRemoteConfig("etf=true\n");
        pullToRefresh(checkRows("ETF", "/etfs"));
    }

    /**
     * A first-day listing's price cell has two parts ("47.50 +0.00"): Indices keeps the whole
     * cell as the price with empty changes, Movers does the same with "N/A", and the other tabs
     * split it, filling only the missing percent with "N/A".
     */
    @Test
    public void aPriceCellWithoutPercentIsSplitByEachTabsRule() throws IOException {
        assertRow(showTab("Indices"), "^NYFANG", "7,950.12 +0.00", "", "");
        assertRow(showTab("Movers"), "RDDT", "47.50 +0.00", "N/A", "N/A");
        assertRow(showTab("Trending"), "RDDT", "47.50", "+0.00", "N/A");
    }

    private static void assertRow(ListView list, String symbol, String lastPrice, String chg, String perChange) {
        for (Map<String, String> row : ((QuoteAdapter) list.getAdapter()).rows) {
            if (row.get("Company").equals(symbol)) {
                assertEquals(lastPrice, row.get("LastPrice"));
                assertEquals(chg, row.get("Chg"));
                assertEquals(perChange, row.get("PerChange"));
                return;
            }
        }
        // Reached only when no row carries the symbol, so a missing listing fails instead of
        // passing silently.
        throw new AssertionError(symbol + " not listed");
    }
}
