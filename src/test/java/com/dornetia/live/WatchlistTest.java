/*
 * Checks the watchlist screen against the test server: seeding and colouring of quotes, batched
 * loading, pull-to-refresh, swipe-to-delete, row taps with the interstitial, and adding through
 * search. Symbols go straight into WatchlistDatabase through store(), and stored() reads them back
 * in order. open() launches Watchlist and waits until the adapter shows one row per stored symbol.
 * shownSymbols() binds every adapter position into a new holder, so the tests can compare the
 * screen with the store in full. Each test asserts on rows, toasts, started intents and the store.
 */
package com.dornetia.live;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.ads.AudienceNetworkAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.market.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watchlist: live quotes from the stand-in's spark answers, refresh, swipe-delete, open, add. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
    /** 43 symbols the stand-in server knows. */
    private static final String[] KNOWN = {"^DJI", "^GSPC", "^IXIC", "^NDX", "^RUT", "^FTSE", "GC=F", "CL=F",
        "SI=F", "NG=F", "BTC-USD", "ETH-USD", "XRP-USD", "DOGE-USD", "SPY", "QQQ", "DIA", "IWM", "AAPL", "GOOGL",
        "MSFT", "AMZN", "TSLA", "NVDA", "META", "JPM", "V", "JNJ", "WMT", "XOM", "PFE", "KO", "DIS", "NFLX",
        "INTC", "AMD", "BA", "NKE", "COST", "BKNG", "AZO", "PLTR", "F"};
    /**
     * Set by open(), or directly by a test that must not wait for rows; the helpers below read
     * these two fields.
     */
    private Watchlist activity;
    private RecyclerView list;

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /**
     * Both switches are static and outlive a test, so they are reset here and the next test starts
     * with no ad fill and frames running.
     */
    @After
    public void defaults() {
        AudienceNetworkAds.setFillForTests(false);
        ShadowChoreographer.setPaused(false);
    }

    /**
     * A new instance on each call; stored() closes its own, but store() does not close the ones it
     * opens.
     */
    private static WatchlistDatabase db() {
        return new WatchlistDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Each label is stored with an empty symbol; the label is what the list shows and what removal
     * matches.
     */
    private static void store(String... labels) {
        for (String label : labels) {
            db().insertSymbol(new Quote("", label));
        }
    }

    private static List<String> stored() {
        List<String> labels = new ArrayList<>();
        WatchlistDatabase db = db();
        for (Quote quote : db.getWatchlist()) {
            labels.add(quote.getLabel());
        }
        db.close();
        return labels;
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(Watchlist.class, intent).setup().get();
        list = activity.findViewById(R.id.my_recycler_view1);
        // Waiting for as many rows as the store holds, with no earlier adapter, means the first
        // load has finished.
        waitForRows(null, stored().size());
    }

    /** Waits until an adapter other than the given one shows this many rows. */
    private void waitForRows(RecyclerView.Adapter<?> before, int count) {
        // Each load installs a new adapter, so comparing against the one from before a refresh
        // tells a reload from the old list. With before null, a freshly set adapter qualifies.
        TestSupport.waitFor(count + " rows", () -> list.getAdapter() != before && list.getAdapter().getItemCount() == count);
        // Runs the work posted by setting the adapter, such as layout, so the view holders exist
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i as the list shows it (bound into a fresh holder, so rows off the screen count too). */
    private View row(int i) {
        // View type 0 is used for every row, and binding through the raw type lets any position be
        // bound.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, i);
        return holder.itemView;
    }

    private List<String> shownSymbols() {
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            symbols.add(text(row(i), R.id.symbol));
        }
        return symbols;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends ten equal moves 10 ms apart and an up at 120 ms. For the refresh pull from y 20 to
     * 900, each move adds 88 px.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void firstOpenSeedsFourSymbolsAndShowsTheirQuotesColouredByMove() {
        open(new Intent());
        // A Cursor named among the close-guard errors would mean a database query was left open.
        for (Throwable leak : ShadowCloseGuard.getErrors()) {
            assertFalse(leak.toString(), leak.toString().contains("Cursor"));
        }
        // An empty store on first launch is seeded with four symbols, and this toast says so.
        assertEquals("No any Stocks your watchlist. These are by default", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("^DJI", "^NDX", "AAPL", "GOOGL"), stored());
        assertEquals(stored(), shownSymbols());

        // findViewHolderForAdapterPosition only finds rows that are laid out on screen, which
        // these first rows are.
        View dji = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("38996.39", text(dji, R.id.currentprice));
        // Change and percent are shown without a sign. The fall is shown by red and the down
        // arrow, unlike the rise of Apple below.
        assertEquals("135.14(0.35)", text(dji, R.id.price_diff));
        assertEquals("DJI", text(dji, R.id.lowhigh));
        TestSupport.assertQuoteStyle(dji, "#ED3B3B", R.drawable.down_pix);
        View apple = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("189.84", text(apple, R.id.currentprice));
        assertEquals("2.69(1.44)", text(apple, R.id.price_diff));
        TestSupport.assertQuoteStyle(apple, "#8ECF61", R.drawable.up_pix);
    }

    @Test
    public void moreThanNineteenSymbolsLoadInBatchesAndShowOnceEveryBatchHasAnswered() {
        // Stores all 43 known symbols, and the list only shows once every request for them has
        // answered.
        store(KNOWN);
        open(new Intent());
        assertEquals(43, list.getAdapter().getItemCount());
        assertEquals(stored(), shownSymbols());
    }

    /** A batch answering short (a symbol the server does not know) keeps back the full one too. */
    @Test
    public void noRowsShowUntilEveryBatchHasAnsweredInFull() {
        // 20 known symbols plus NOPE make 21 labels, which the comment above counts as two
        // batches.
        store(Arrays.copyOf(KNOWN, 20));
        store("NOPE");
        // open() is not used, because it would wait for rows that never come.
        activity = Robolectric.buildActivity(Watchlist.class).setup().get();
        list = activity.findViewById(R.id.my_recycler_view1);
        // An array, so the anonymous listener can set the flag.
        boolean[] answered = {false};
        // AsyncTasks run one at a time, so this one answers after the two batches have.
        new QuoteFetchTask(new QuoteFetchTask.QuoteListener() {
            @Override
            public void onSuccess(String result) {
                answered[0] = true;
            }

            @Override
            public void onFailure() {
                answered[0] = true;
            }
        }).execute("AAPL");
        TestSupport.waitFor("the batches", () -> answered[0]);
        // Still null: one short batch keeps the whole list from showing, not only its own rows.
        assertNull(list.getAdapter());
    }

    @Test
    public void pullToRefreshReloadsTheQuotes() throws ReflectiveOperationException {
        open(new Intent());
        // Stored after the first load, so only the refresh can bring RDDT onto the screen.
        store("RDDT");
        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // Pulls down 880 px from near the top, far enough to start the refresh spinner.
        drag(refresh, 100, 20, 100, 900);
        assertTrue(refresh.isRefreshing());
        // Robolectric settles the spinner without View.onAnimationEnd, where the layout would call
        // its listener: call the one the activity registered, as that would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Five rows: the four seeded symbols plus RDDT.
        waitForRows(before, 5);
        assertEquals(stored(), shownSymbols());
        assertFalse(refresh.isRefreshing());
        // A first trading day has no change: zero counts as a fall.
        View reddit = row(4);
        assertEquals("0.0(0.0)", text(reddit, R.id.price_diff));
        TestSupport.assertQuoteStyle(reddit, "#ED3B3B", R.drawable.down_pix);
    }

    @Test
    public void aRowSwipedOpenShowsDeleteAndDeletingRemovesTheSymbol() {
        open(new Intent());
        // Position 1 is ^NDX in the seeded order.
        SwipeLayout swipe = (SwipeLayout) list.findViewHolderForAdapterPosition(1).itemView;
        View trash = swipe.findViewById(R.id.trash);
        View card = swipe.findViewById(R.id.card_view);
        // Frames then come only as the clock moves, so the animation can be caught mid-way.
        ShadowChoreographer.setPaused(true);
        // Drags from the right edge to x 10, leftwards, which is the only way a closed row opens.
        drag(swipe, swipe.getWidth() - 10, 20, 10, 20);
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        assertTrue(card.getTranslationX() < 0);
        // The surface is shifted left by exactly the width of the first child, the bottom view.
        assertEquals(-swipe.getChildAt(0).getWidth(), card.getTranslationX(), 0.1f);
        // Fifteen steps of 20 ms move the clock on 300 ms, frame by frame.
        for (int frame = 0; frame < 15; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("the trash icon plays its animation", trash.getScaleX() != 1f || trash.getRotation() != 0f);

        swipe.findViewById(R.id.delete).performClick();
        assertEquals("Removed ^NDX from Your Watchlist!!", ShadowToast.getTextOfLatestToast());
        // Removing the second row keeps the order of the other three.
        assertEquals(Arrays.asList("^DJI", "AAPL", "GOOGL"), stored());
        assertEquals(stored(), shownSymbols());
    }

    @Test
    public void aRowTapOpensItsQuote() {
        open(new Intent());
        // Position 3 is GOOGL. The tap goes to the card, not the row, because the card holds the
        // click listener.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_view).performClick();
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), graph.getComponent().getClassName());
        assertEquals("GOOGL", graph.getStringExtra("USLiveWeb"));
        assertEquals("141.8", graph.getStringExtra("LastPrice"));
        assertEquals("-2.16", graph.getStringExtra("Compare"));
        assertEquals("1.5", graph.getStringExtra("PerChange"));
    }

    /** Every fifth tap, when an interstitial is loaded, shows it first; its dismissal opens the row. */
    @Test
    public void theFifthTapShowsTheInterstitialAndItsDismissalOpensTheRow() {
        // Ad loads now succeed, so an interstitial is ready by the fifth tap.
        AudienceNetworkAds.setFillForTests(true);
        open(new Intent());
        View card = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view);
        // The first four taps each open the quote at once.
        for (int tap = 1; tap <= 4; tap++) {
            card.performClick();
            assertEquals("AAPL", shadowOf(activity).getNextStartedActivity().getStringExtra("USLiveWeb"));
        }
        card.performClick();
        // The fifth tap shows the ad instead of opening the quote.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Running the posted work lets the ad be dismissed, and only then is the row opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AAPL", shadowOf(activity).getNextStartedActivity().getStringExtra("USLiveWeb"));
    }

    /**
     * Types the first four characters, for example "MSFT" from "MSFT:NMS - Microsoft Corporation",
     * then picks the full suggestion.
     */
    private void pick(String text) {
        AutoCompleteTextView search = activity.findViewById(R.id.edit_text_search);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        search.setText(text.substring(0, 4));
        TestSupport.pick(search, text);
    }

    @Test
    public void pickingASearchSuggestionAddsItsSymbolAndReopensTheList() {
        open(new Intent());
        pick("MSFT:NMS - Microsoft Corporation");
        // A new symbol is appended after the existing ones.
        assertEquals(Arrays.asList("^DJI", "^NDX", "AAPL", "GOOGL", "MSFT"), stored());
        // The pick started a new Watchlist, and that intent is used to open the reloaded list.
        open(shadowOf(activity).getNextStartedActivity());
        assertEquals(stored(), shownSymbols());
    }

    @Test
    public void pickingAStoredSymbolSaysSoAndStoresNothing() {
        open(new Intent());
        pick("AAPL:NMS - Apple Inc.");
        // The toast names the exchange part after the colon, and no new screen is opened.
        assertEquals("NMS already exits in your watchlist.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("^DJI", "^NDX", "AAPL", "GOOGL"), stored());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theStoreKeepsSymbolAndLabelInOrderAndRemovesByLabel() {
        WatchlistDatabase db = db();
        // The first argument is what getSymbol returns, the second what getLabel returns.
        db.insertSymbol(new Quote("Apple", "AAPL"));
        db.insertSymbol(new Quote("Tesla", "TSLA"));
        // A repeated label is stored again; the store does not reject duplicates.
        db.insertSymbol(new Quote("Apple again", "AAPL"));
        List<Quote> quotes = db.getWatchlist();
        assertEquals("Apple", quotes.get(0).getSymbol());
        assertEquals("AAPL", quotes.get(0).getLabel());
        assertEquals(Arrays.asList("AAPL", "TSLA", "AAPL"), stored());

        // An unknown label removes nothing.
        db.removeSymbol("ZZZ");
        assertEquals(3, stored().size());
        // Removal by label takes out every row with that label, both AAPL entries here.
        db.removeSymbol("AAPL");
        assertEquals(Arrays.asList("TSLA"), stored());
        assertEquals("Tesla", db.getWatchlist().get(0).getSymbol());
        db.close();
    }
}
