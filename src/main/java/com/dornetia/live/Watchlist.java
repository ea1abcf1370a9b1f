/*
 * Shows the stored watchlist with live prices and lets the user add symbols from a search box.
 * onCreate seeds four default symbols into an empty store, wires the search row, a first-run
 * showcase dialog and swipe-to-refresh, and then calls loadQuotes. loadQuotes splits the stored
 * labels into batches of 19 and starts one QuoteFetchTask per batch. Each response's per-symbol
 * maps are appended to one shared results list, and the list view is replaced only once that list
 * holds a row for every stored symbol. Choosing a suggestion stores its symbol if it is not
 * already present and starts a fresh instance of this screen.
 */
package com.dornetia.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.market.LineDividerDecoration;
import app.market.Quote;
import app.market.WatchlistAdapter;
import config.AdConfig;
import searchui.SymbolSearchAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both click and selection listener for the search box; only the click callback does any
 * work.
 */
public class Watchlist extends AppCompatActivity implements
         android.widget.AdapterView.OnItemClickListener,
        android.widget.AdapterView.OnItemSelectedListener{


    // Variable Definitions and Init'ing
    private static final String TAG = Watchlist.class.getSimpleName();
    /**
     * Created in onCreate and read again by loadQuotes and onItemClick, so it is available on
     * every refresh and every search pick.
     */
    WatchlistDatabase watchlistStore;
    /**
     * Overwritten by each batch response, so after several batches it holds only the one parsed
     * last.
     */
    JSONObject jsonObject;
    int lenjson;
    Runnable refreshRunnable;
    private WatchlistAdapter adapter;
    private RecyclerView recyclerView;
    List<Map<String, String>> data;
    Toolbar toolbar;
    private MenuItem searchItem;
    RelativeLayout searchRel;
    ImageView imgsearchback,imgclearsearch;

    String[] symbol,exc,chart_percentage,percentage_change,formatted_date;
    AutoCompleteTextView etSearchView;
    DotProgressBar dotProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;

    AdView bannerAd;
    int offset = 0;

    /**
     * Vertical scroll offset of the list in pixels, updated on every scroll event.
     */
    public int scrollY = 0;
    int etRefreshDelay = 1000;
    /**
     * Bound to the thread that builds the activity; here it is used only to remove refreshRunnable
     * in onPause, onStop and onDestroy.
     */
    Handler handler = new Handler();

    /**
     * AdConfig.banner picks the banner behaviour: 0 turns on integration-error callback mode and
     * loads the banner, 1 to 3 load none, and any other value loads it with default settings. For
     * example, a value of 5 shows a banner without the callback mode. The log lines after the
     * branch run in every case.
     */
    private void setupAds() {

        long adMode = AdConfig.banner;
        if (adMode == 0) {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

            if (AdSettings.isTestMode(this)) {
                Log.d("Watchlist", "isTestMode true");
            }
            loadBannerAd();
        } else if (adMode != 1 && adMode != 2 && adMode != 3) {
            // modes 1 to 3 show no banner on this screen
            loadBannerAd();
        }

        Log.d(TAG,"CONFIG_BANNER: banner");
        Log.d(TAG,"CONFIG_INTERSTIAL: interstitial");
        Log.d(TAG,"CONFIG_NATIVE_VALUE: " + AdConfig.nativeAd);
        Log.d(TAG,"CONFIG_NATIVE_BANNER_VALUE: " + AdConfig.nativeBanner);
        Log.d(TAG,"CONFIG_MEDIUM_VALUE: " + AdConfig.medium);

    }


    /**
     * Adds the 50 dp banner view to banner_container before requesting an ad, so it appears in
     * place once filled. Each call adds another view, and here setupAds calls it at most once per
     * onCreate.
     */
    private void loadBannerAd() {

        bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);

        // Request an ad
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                Log.e("FBAds", "Watchlist BannerAds onError.");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback

                Log.e("FBAds", "Watchlist BannerAds onAdLoaded.");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

                Log.e("FBAds", "Watchlist BannerAds onAdClicked.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

                Log.e("FBAds", "Watchlist BannerAds onLoggingImpression.");
            }


        };

        // The listener only logs events, so a failed load leaves the container holding an empty
        // banner view.
        bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(adListener).build());

    }


    private void clearSearchText(View v) {
        etSearchView.setText("");
    }

    /**
     * Swaps the toolbar for the search row and focuses the box. Returning true consumes the click,
     * so onOptionsItemSelected is not reached for this item.
     */
    private boolean onSearchMenuClick(MenuItem searchItem) {
        showSoftKeyboard(etSearchView);
        searchRel.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        return true;
    }

    private void onBackNavClick(View v) {
        finish();

    }

    /**
     * Reverses onSearchMenuClick but leaves the search text and the keyboard as they are.
     */
    private void hideSearchBar(View v) {
        searchRel.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * setContentView must come before setupAds and every findViewById, because loadBannerAd looks
     * up banner_container in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupAds();

        dotProgressBar = (DotProgressBar) findViewById(R.id.dot_progress_bar);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set and the translucent flag cleared, or the
        // status bar colour set below has no effect.
        Window window=getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));


        toolbar.setNavigationIcon(R.drawable.ic_backnav);
        toolbar.setNavigationOnClickListener(v -> onBackNavClick(v));
        searchRel = (RelativeLayout) findViewById(R.id.searchid);
        imgclearsearch = (ImageView) findViewById(R.id.clearSearch);
        imgsearchback = (ImageView) findViewById(R.id.image_search_back);

        etSearchView = (AutoCompleteTextView) findViewById(R.id.edit_text_search);
        // The adapter receives the box's text at creation time, which is still empty here.
        SymbolSearchAdapter searchAdapter = new SymbolSearchAdapter(Watchlist.this, etSearchView.getText().toString());
        etSearchView.setAdapter(searchAdapter);
        // Suggestions start after a single typed character.
        etSearchView.setThreshold(1);
        etSearchView.setOnItemSelectedListener(this);
        etSearchView.setOnItemClickListener(this);
        imgclearsearch = (ImageView) findViewById(R.id.clearSearch);
        imgclearsearch.setOnClickListener(v -> clearSearchText(v));
        imgsearchback.setOnClickListener(v -> hideSearchBar(v));
        watchlistStore = new WatchlistDatabase(this);
        // Seeding happens only when the store is empty; each default gets an empty symbol field
        // and its ticker as the label that is later sent to the quote service.
        if (watchlistStore.getWatchlist().size() == 0){
            watchlistStore.insertSymbol(new Quote("", "^DJI"));
            watchlistStore.insertSymbol(new Quote("", "^NDX"));
            watchlistStore.insertSymbol(new Quote("", "AAPL"));
            watchlistStore.insertSymbol(new Quote("", "GOOGL"));

            Toast.makeText(this, "No any Stocks your watchlist. These are by default", Toast.LENGTH_SHORT).show();
        }
        data = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view1);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.backgroundDivider,R.color.backgroundColorPress);
        // Declares that adapter changes do not resize the RecyclerView itself, which lets layout
        // passes be skipped.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new LineDividerDecoration(getApplicationContext()));




        // Showcase View For Watchlist

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any exception while building the showcase is printed, and onCreate continues without it.
        try {
            // A missing or empty "showcase22" value shows the dialog; storing "y" right after it
            // is shown limits this to the first launch. commit writes synchronously.
            if(preferences.getString("showcase22", "").equals("")){
                final Dialog showcaseDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                showcaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                showcaseDialog.setContentView(R.layout.watchlist_showcase);
                showcaseDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                RelativeLayout mainlayout = (RelativeLayout) showcaseDialog.findViewById(R.id.mainlayout);
                ImageView right = (ImageView) showcaseDialog.findViewById(R.id.right);


                // A touch on either the main layout or the right image dismisses the dialog.
                mainlayout.setOnTouchListener((v, event) -> dismissOnTouchMain(showcaseDialog, v, event));

                right.setOnTouchListener((v, event) -> dismissOnTouchRight(showcaseDialog, v, event));

                showcaseDialog.show();
                preferences.edit().putString("showcase22", "y").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps scrollY current as the list scrolls.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY = recyclerView.computeVerticalScrollOffset();
            }
        });

        // A pull to refresh runs the same full reload as the first load.
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());


        // initial load
        loadQuotes();

    }

    /**
     * Returns false, leaving the touch unconsumed after dismissing.
     */
    private static boolean dismissOnTouchRight(Dialog showcaseDialog, View v, MotionEvent event) {

        showcaseDialog.dismiss();
        return false;
    }

    private static boolean dismissOnTouchMain(Dialog showcaseDialog, View v, MotionEvent event) {

        showcaseDialog.dismiss();
        return false;
    }
    private void onRefresh() {
        loadQuotes();
    }

    /**
     * For example, n = 40 gives totalLoops = ceil(40 / 19) = 3, with batches covering indexes 0 to
     * 18, 19 to 37 and 38 to 39. With n = 0 no request is sent and the list is left as it was.
     */
    private void loadQuotes() {

        List<Quote> symbols = watchlistStore.getWatchlist();
        int n = symbols.size();

        // fixed symbols so the formatted text always parses back as a Double
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // Number of symbols requested per network call.
        int batchSize = 19;
        int totalLoops = (int) Math.ceil((double) n / batchSize);

        // Shared by every batch callback. onPostExecute runs on the main thread, so the appends do
        // not interleave, but rows arrive in the order the batches complete rather than in store
        // order.
        List<Map<String,String>> results = new ArrayList<>();
        for (int i = 0; i < totalLoops; ++i) {
            int fromIndex = i * batchSize;
            int toIndex = Math.min(fromIndex + batchSize, n);
            // A view onto symbols, read right away to build the query string.
            List<Quote> subList = symbols.subList(fromIndex, toIndex);

            String[] quotesFetchArray = new String[subList.size()];
            for (int j = 0; j < subList.size(); j++) {
                quotesFetchArray[j] = subList.get(j).getLabel();
            }
            // For example, the four defaults give "^DJI,^NDX,AAPL,GOOGL".
            String quoteString = TextUtils.join(",", quotesFetchArray);

            new QuoteFetchTask(new QuoteFetchTask.QuoteListener() {
                @Override
                public void onFailure() {
                    // Only logged, so results stays short of n for this round and the list is not
                    // replaced.
                    Log.d("ERROR","onDataFetchFailed => ");
                }

                @Override
                public void onSuccess(String result) {

                    try {

                        jsonObject = new JSONObject(result);

                        // Expects spark.result to be an array with one entry per returned symbol;
                        // a missing key throws and is caught below.
                        JSONArray jsonarray = jsonObject.getJSONObject("spark").getJSONArray("result");


                        lenjson = jsonarray.length();


                        symbol = new String[lenjson];
                        exc = new String[lenjson];
                        formatted_date = new String[lenjson];
                        chart_percentage = new String[lenjson];
                        percentage_change = new String[lenjson];


                        for (int i = 0; i < lenjson; i++) {
                            JSONObject sparkResult = jsonarray.getJSONObject(i);
                            JSONArray responses = sparkResult.getJSONArray("response");

                            // Only the first response of each entry is read.
                            JSONObject firstResponse = responses.getJSONObject(0);

                            HashMap<String, String> map = new HashMap<>();

                            JSONObject meta = firstResponse.getJSONObject("meta");

                            Double marketPrice = meta.getDouble("regularMarketPrice");
                            // getDouble throws if chartPreviousClose is absent, but the value used
                            // from here on is previousClose.
                            Double previousClose = meta.getDouble("chartPreviousClose");
                            previousClose = meta.getDouble("previousClose");
                            // Both values are rounded to two decimals and parsed back. For
                            // example, price 150.25 and previous close 148.00 give changes 2.25
                            // and perChange 2.25 / 148 * 100 = 1.52. A previous close of 0 with a
                            // nonzero move gives an infinite ratio whose formatted text does not
                            // parse, which throws into the catch below.
                            Double changes = Double.valueOf(df.format(Math.abs(marketPrice - previousClose)));
                            Double perChange = Double.valueOf(df.format(changes / previousClose * 100));

                            // Signed difference, kept because changes drops the sign; price 146.5
                            // against 148.0 gives -1.5, stored as "-1.5" and not "-1.50", because
                            // String.valueOf(Double) drops the trailing zero.
                            Double compare = Double.valueOf(df.format(marketPrice - previousClose));
                            String sym = meta.getString("symbol");
                            String exchangeName = meta.getString("exchangeName");
                            // Unrounded price text, for example "150.25".
                            String rawPrice = String.valueOf(meta.getDouble("regularMarketPrice"));


                            // IndexSymbol holds the ticker and Symbol holds the exchange name;
                            // these are the keys the rows are built under for WatchlistAdapter.
                            map.put("IndexSymbol", sym);
                            map.put("Symbol", exchangeName);

                            map.put("CurrentPrice", rawPrice);
                            map.put("Change", String.valueOf(changes));
                            map.put("PerChange", String.valueOf(perChange));
                            map.put("Compare",String.valueOf(compare));
                            // put current symbol HashMap into results.
                            results.add(map);
                        }

                        // The adapter is set only when every stored symbol has a row, so a batch
                        // that fails or returns fewer entries leaves the list, the progress bar
                        // and the refresh indicator as they were for this round.
                        if (results.size() == n){
                            adapter = new WatchlistAdapter(results, Watchlist.this, true);
                            recyclerView.setAdapter(adapter);
                            dotProgressBar.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);

                        }

                    } catch (Throwable t) {

                        Log.d("ERROR","Error " + t.getMessage());
                        t.printStackTrace();
                    }
                }
            }).execute(quoteString);
        }
    }

    /**
     * Attaches the search item's click listener here, since the item exists only after inflation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.searchItem = menu.findItem(R.id.search);


        this.searchItem.setOnMenuItemClickListener(item -> onSearchMenuClick(item));

        return true;
    }

    /**
     * The banner is destroyed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();

    }


    /**
     * Expects suggestion text like "AAPL:NASDAQ - Apple Inc.", which gives symbol "AAPL" and
     * exchange "NASDAQ". Text before " - " without a colon throws on items[1].
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

        // The cast requires the suggestion adapter to supply String items.
        String item = (String)adapterView.getItemAtPosition(position);

        String[] items = item.split(" - ")[0].split(":");
        String symbol = items[0];
        String exchange = items[1];

        final List<Quote> stocks = watchlistStore.getWatchlist();

        int size = stocks.size();
        String[] stockArray = new String[size];
        boolean isDuplicate = false;

        // Scans every stored label for an exact match with symbol, the label stored below.
        for (int stock = 0; stock < size; stock++) {
            Quote quote = stocks.get(stock);
            stockArray[stock] = quote.getLabel();
            if (symbol.equals(stockArray[stock])) {
                isDuplicate = true;
            }
        }
        if (!isDuplicate) {
            // The new symbol goes in as a label, and a fresh Watchlist is started that reloads it
            // from the store; this instance is not finished and stays on the back stack.
            watchlistStore.insertSymbol(new Quote("", symbol));
            startActivity(new Intent(this, Watchlist.class));

            Toast.makeText(this, exchange + " added your Watchlist.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, exchange + " already exits in your watchlist.", Toast.LENGTH_SHORT).show();

            // On a duplicate, only the box is cleared and nothing is stored.
            etSearchView.setText("");

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * The search case does nothing here because the item's own click listener opens the search
     * row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.search: {

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPause, onStop and onDestroy each remove pending refreshRunnable callbacks from the
     * handler.
     */
    @Override
    protected void onPause() {

        handler.removeCallbacks(refreshRunnable);
        super.onPause();

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    /**
     * The keyboard is requested only when the view actually takes focus; SHOW_IMPLICIT asks for it
     * as an implicit request rather than a forced one.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
