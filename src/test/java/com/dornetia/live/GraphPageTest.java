/*
 * Robolectric tests of GraphPage, the quote screen, which is opened through open() with a ticker,
 * a last price and a percent change as intent extras. The server is started before each test, and
 * anything the screen loads in the background (chart, headlines) is awaited with
 * TestSupport.waitFor before the views are checked. waitForChart fetches the chart JSON for a
 * ticker, range and interval itself, keeps the non-null highs and their timestamps, and checks
 * that the chart plots exactly those. The star tests read the stored list back through a separate
 * WatchlistDatabase, and the private range-loader helper removeValue is reached by reflection.
 */
package com.dornetia.live;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote screen: chart ranges, price colours, headlines, watchlist star, back and showcase. */
@RunWith(RobolectricTestRunner.class)
public class GraphPageTest {

    /**
     * Runs before every test, so the server is up before any activity is built or any feed is
     * fetched in a test body.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the views are filled
     * when this returns. The tests below show the ticker in watchname, LastPrice in currentprice
     * and open, and PerChange in close.
     */
    private static GraphPage open(String ticker, String lastPrice, String perChange) {
        Intent intent = new Intent().putExtra("USLiveWeb", ticker)
                .putExtra("LastPrice", lastPrice).putExtra("PerChange", perChange);
        return Robolectric.buildActivity(GraphPage.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(GraphPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Works only for views whose background is a plain ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int backgroundColour(GraphPage page, int id) {
        return ((ColorDrawable) page.findViewById(id).getBackground()).getColor();
    }

    /**
     * Waits for the chart to plot the prices the stand-in sends for this range and interval, null
     * gaps left out, and returns its labels; times collects the timestamp of each plotted price.
     */
    private static List<String> waitForChart(GraphPage page, String ticker, String range, String interval,
                                             List<Long> times) throws IOException, JSONException {
        // ignoreContentType is needed because Jsoup otherwise refuses a body that is not HTML or
        // XML. Only the first chart result is read.
        JSONObject result = new JSONObject(Jsoup.connect("https://query1.finance.yahoo.com/v8/finance/chart/" + ticker
                + "?range=" + range + "&interval=" + interval).ignoreContentType(true).execute().body())
                .getJSONObject("chart").getJSONArray("result").getJSONObject(0);
        // The chart is compared against the high prices of the first quote block.
        JSONArray highs = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0).getJSONArray("high");
        List<Float> prices = new ArrayList<>();
        // Null highs are skipped, and the time is taken from the same index. For example, highs
        // [null, 1.5, 2.0] give prices [1.5, 2.0] and the timestamps at indexes 1 and 2, so each
        // time stays paired with its own price.
        for (int i = 0; i < highs.length(); i++) {
            if (!highs.isNull(i)) {
                prices.add((float) highs.getDouble(i));
                times.add(result.getJSONArray("timestamp").getLong(i));
            }
        }
        // Data being present is not enough. Both the label count and the first data set's entry
        // count must equal the non-null price count, so a chart still holding a series of another
        // length keeps the wait going.
        LineChart chart = page.findViewById(R.id.linechart);
        TestSupport.waitFor(range + " chart", () -> chart.getData() != null
                && chart.getData().getXVals().size() == prices.size()
                && chart.getData().getDataSetByIndex(0).getYVals().size() == prices.size());
        // Delta 0 is used because both values come from the same double narrowed to float.
        for (int i = 0; i < prices.size(); i++) {
            assertEquals(prices.get(i), chart.getData().getDataSetByIndex(0).getYVals().get(i).getVal(), 0f);
        }
        return chart.getData().getXVals();
    }

    /**
     * For callers that only check labels; the timestamps are collected into a list that is thrown
     * away.
     */
    private static List<String> waitForChart(GraphPage page, String ticker, String range, String interval)
            throws IOException, JSONException {
        return waitForChart(page, ticker, range, interval, new ArrayList<>());
    }

    /** The minute series starts with a gap and has more: each price keeps its own time. */
    @Test
    public void opensWithTheDayChartTheExtrasAndGreenForARise() throws Exception {
        // A "+" change marks a rise. The day range asks for 1-minute points.
        GraphPage page = open("AAPL", "189.84", "+1.07%");
        List<Long> times = new ArrayList<>();
        // Timestamps are epoch seconds, hence the factor of 1000, and they are formatted in the
        // JVM's default zone. Each label is checked against the time of the price at the same
        // position, so labels counted from the start of the raw series would fail after a leading
        // gap.
        List<String> labels = waitForChart(page, "AAPL", "1d", "1m", times);
        for (int i = 0; i < labels.size(); i++) {
            assertEquals(new SimpleDateFormat("HH:mm").format(new Date(times.get(i) * 1000)), labels.get(i));
        }
        // Both currentprice and open show the LastPrice extra, and close shows PerChange as given.
        assertEquals("189.84", text(page, R.id.currentprice));
        assertEquals("189.84", text(page, R.id.open));
        assertEquals("+1.07%", text(page, R.id.close));
        assertEquals("AAPL", text(page, R.id.watchname));
        // A rise turns both background views and the change text green, and puts the up arrow in
        // the left compound drawable slot, index 0.
        int green = Color.parseColor("#8ECF61");
        assertEquals(green, backgroundColour(page, R.id.colorbg));
        assertEquals(green, backgroundColour(page, R.id.color));
        TextView change = page.findViewById(R.id.textView3);
        assertEquals(green, change.getCurrentTextColor());
        assertEquals(R.drawable.up_pix, shadowOf(change.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /**
     * A change of exactly 0.00% is not treated as a rise: the screen goes red with the down arrow.
     */
    @Test
    public void noChangeColoursTheScreenRed() throws Exception {
        GraphPage page = open("^DJI", "38,996.39", "0.00%");
        // The caret is percent-encoded for the chart query.
        waitForChart(page, "%5EDJI", "1d", "1m");
        TextView change = page.findViewById(R.id.textView3);
        assertEquals(Color.parseColor("#ED3B3B"), backgroundColour(page, R.id.colorbg1));
        assertEquals(R.drawable.down_pix, shadowOf(change.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void eachRangeButtonReloadsTheChartAndMarksItself() throws Exception {
        GraphPage page = open("AAPL", "189.84", "+1.07%");
        waitForChart(page, "AAPL", "1d", "1m");
        // buttons[0], the day button, is already active when the screen opens. Each row of ranges
        // matches buttons[i + 1] and gives the range, the interval, and a pattern every label must
        // match. The 1y and 2y rows add a space and two more digits to the pattern.
        int[] buttons = {R.id.day, R.id.month1, R.id.month3, R.id.month6, R.id.year1, R.id.year2};
        String[][] ranges = {{"1mo", "1d", "\\d\\d \\w{3}"}, {"3mo", "1d", "\\d\\d \\w{3}"},
                {"6mo", "5d", "\\d\\d \\w{3}"}, {"1y", "1wk", "\\d\\d \\w{3} \\d\\d"}, {"2y", "1wk", "\\d\\d \\w{3} \\d\\d"}};
        for (int i = 0; i < ranges.length; i++) {
            page.findViewById(buttons[i + 1]).performClick();
            for (String label : waitForChart(page, "AAPL", ranges[i][0], ranges[i][1])) {
                assertTrue(label, label.matches(ranges[i][2]));
            }
            for (int button : buttons) {
                // Only the button just clicked is highlighted, and the day button returns to the
                // plain grey.
                int expected = Color.parseColor(button == buttons[i + 1] ? "#00bfff" : "#EAEAEA");
                assertEquals(ranges[i][0], expected, backgroundColour(page, button));
            }
        }
    }

    @Test
    public void theFirstFiveHeadlinesShowAndATapOpensTheStory() throws IOException {
        // The feed is parsed as XML to read its item elements. More than five items are needed so
        // that all five slots can be filled.
        List<Element> items = Jsoup.connect("https://feeds.finance.yahoo.com/rss/2.0/headline?s=^DJI")
                .parser(Parser.xmlParser()).get().select("item");
        assertTrue(items.size() > 5);
        GraphPage page = open("^DJI", "38,996.39", "-0.35%");
        LinearLayout first = page.findViewById(R.id.News1);
        // Headlines load in the background. The first slot turning visible is the signal that they
        // have arrived.
        TestSupport.waitFor("headlines", () -> first.getVisibility() == LinearLayout.VISIBLE);
        // Each row lists a slot's container, title, publish date and link views, which are matched
        // with feed items in feed order.
        int[][] slots = {{R.id.News1, R.id.KeyName1, R.id.publish1, R.id.url1}, {R.id.News2, R.id.KeyName2, R.id.publish2, R.id.url2},
                {R.id.News3, R.id.KeyName3, R.id.publish3, R.id.url3}, {R.id.News4, R.id.KeyName4, R.id.publish4, R.id.url4},
                {R.id.News5, R.id.KeyName5, R.id.publish5, R.id.url5}};
        for (int i = 0; i < slots.length; i++) {
            assertEquals(LinearLayout.VISIBLE, page.findViewById(slots[i][0]).getVisibility());
            assertEquals(items.get(i).selectFirst("title").text(), text(page, slots[i][1]));
            assertEquals(items.get(i).selectFirst("pubDate").text(), text(page, slots[i][2]));
            assertEquals(items.get(i).selectFirst("link").text(), text(page, slots[i][3]));
        }

        // Tapping the third slot has to pass the link of items.get(2) as the myurl extra.
        page.findViewById(R.id.News3).performClick();
        Intent story = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), story.getComponent().getClassName());
        assertEquals(items.get(2).selectFirst("link").text(), story.getStringExtra("myurl"));
        // NewsDetails uses a WebView as the first child of its content view, and that WebView must
        // load the URL it was given.
        NewsDetails details = Robolectric.buildActivity(NewsDetails.class, story).setup().get();
        WebView web = (WebView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(story.getStringExtra("myurl"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theStarStoresThePlainTickerAReopenedScreenShowsItAndASecondTapRemovesIt() {
        GraphPage page = open("^DJI", "38,996.39", "-0.35%");
        ImageView star = page.findViewById(R.id.watchlist);
        // A second handle on the same store, used to check what the star writes.
        WatchlistDatabase watchlist = new WatchlistDatabase(page);

        // The first tap adds the row, and its label is the plain ticker with the caret, not the
        // encoded form.
        star.performClick();
        assertEquals("^DJI Added your watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(1, watchlist.getWatchlist().size());
        assertEquals("^DJI", watchlist.getWatchlist().get(0).getLabel());
        // A newly opened screen shows the star on, so the state is read from storage when the
        // screen opens.
        ImageView reopenedStar = open("^DJI", "38,996.39", "-0.35%").findViewById(R.id.watchlist);
        assertEquals(R.drawable.star, shadowOf(reopenedStar.getDrawable()).getCreatedFromResId());

        // Tapping again on the first screen removes the row and turns the icon back off.
        star.performClick();
        assertEquals("^DJI Removed to your watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(0, watchlist.getWatchlist().size());
    }

    @Test
    public void backFinishesAndTheShowcaseShowsOnTheFirstOpenOnly() {
        GraphPage page = open("AAPL", "189.84", "+1.07%");
        // The showcase is the latest dialog right after the first open.
        Dialog showcase = ShadowDialog.getLatestDialog();
        assertTrue(showcase.isShowing());
        page.findViewById(R.id.back12).performClick();
        assertTrue(page.isFinishing());

        // A second open creates no new dialog, so the latest dialog is still the first showcase.
        open("AAPL", "189.84", "+1.07%");
        assertSame(showcase, ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeValueDropsEveryMatchAndKeepsOrder() throws Exception {
        // ChartLoadTask is an inner class, so its constructor takes the enclosing GraphPage as its
        // only argument.
        Class<?> task = Class.forName("com.dornetia.live.GraphPage$ChartLoadTask");
        Constructor<?> make = task.getDeclaredConstructor(GraphPage.class);
        make.setAccessible(true);
        Object loader = make.newInstance(open("AAPL", "1", "1%"));
        // getMethod finds only public methods, so removeValue must be public on the task.
        Method removeValue = task.getMethod("removeValue", String[].class, String.class);
        removeValue.setAccessible(true);

        // Every match is dropped, however many there are, and the other values keep their order.
        assertArrayEquals(new String[] {"1", "2", "3"},
                (String[]) removeValue.invoke(loader, new String[] {"", "1", "", "2", "3", ""}, ""));
        // An empty input is returned as the same instance and null gives null. An input with no
        // matches still comes back as a new array with equal contents.
        String[] empty = {};
        assertSame(empty, removeValue.invoke(loader, empty, ""));
        assertNull(removeValue.invoke(loader, null, ""));
        String[] none = {"4", "5"};
        Object kept = removeValue.invoke(loader, none, "");
        assertNotSame(none, kept);
        assertArrayEquals(none, (String[]) kept);
    }
}
