/*
 * Shows one ticker's detail screen. onCreate reads the launching extras, wires the views, queues
 * the headline RSS request (showNews fills up to five rows) and starts a ChartLoadTask for the
 * one-day range. Each range button sets the shared chartUrl and range fields and starts a new
 * ChartLoadTask. That task fetches chart JSON off the main thread, then turns the high prices and
 * timestamps into labels and values, calls plotChart and tints the screen by the sign of
 * perChange. plotChart needs chart, which onCreate assigns, and recolouring needs dataSet, which
 * plotChart creates; the star icon mirrors WatchlistDatabase.
 */
package com.dornetia.live;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import config.AdConfig;

import app.market.ChartMarkerView;
import app.market.ChartValueFormatter;
import app.market.HttpTextFetcher;
import app.market.Quote;
import app.market.RssParser;

import searchui.SymbolSearchAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GraphPage extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Log tag used by applyAdConfig; it resolves to the simple class name.
     */
    private static final String TAG = GraphPage.class.getSimpleName();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; onPause and onDestroy remove refreshRunnable from it.
     */
    Handler handler = new Handler();
    public int maxNewsItems = 5;
    LinearLayout totalRevenueLayout;
    LinearLayout recommendationKeyLayout;
    /**
     * X-axis labels for the latest plotted result, one per kept price; onPostExecute rebuilds them
     * and passes them to plotChart. If a result has no prices, the previous labels stay.
     */
    String[] dateLabels;
    String symbol;
    /**
     * Prices handed to plotChart, copied from values so that index k pairs with dateLabels[k].
     */
    float[] priceValues;
    String ticker;
    /**
     * Last price parsed in onPostExecute's parse loop, at full float precision.
     */
    float parsedValue;
    String indicesName;
    String lastPrice;
    TextView newsLink1View;
    String perChange;
    TextView newsTitle1View;
    String compare;
    TextView newsDate1View;
    /**
     * Read from the isLessData extra; getBoolean gives false when the extra is absent.
     */
    boolean isLessData;
    TextView newsLink2View;
    TextView newsTitle2View;
    TextView newsDate2View;
    TextView newsLink3View;
    TextView newsTitle3View;
    TextView newsDate3View;
    TextView newsLink4View;
    TextView newsTitle4View;
    TextView newsDate4View;
    TextView newsLink5View;
    TextView newsTitle5View;
    TextView newsDate5View;
    /**
     * Label most recently formatted in onPostExecute, in HH:mm, dd MMM or dd MMM yy form depending
     * on the range.
     */
    String formattedDate;
    /**
     * The chart's single line set. plotChart creates it on the first plot and reuses it
     * afterwards, and onPostExecute recolours it green or red after each plot.
     */
    LineDataSet dataSet;
    String[] newsLinks;
    /**
     * Together with initialPrice, holds the first kept price of the latest result; both are set
     * only when that result has at least one price.
     */
    float firstPrice;
    String[] newsTitles;
    float initialPrice;
    String[] newsDates;
    /**
     * Parsed prices and their formatted labels for the current result. Both get new lists for each
     * result and grow once per kept price, so they keep equal length.
     */
    ArrayList<Float> values;
    int newsCount;
    ArrayList<String> labels;
    LinearLayout stocksLayout;
    TextView dayButton;
    TextView oneMonthButton;
    TextView threeMonthButton;
    TextView sixMonthButton;
    TextView oneYearButton;
    TextView twoYearButton;
    TextView currentPriceView;
    TextView priceChangeView;
    TextView dayRangeView;
    TextView openView;
    TextView closeView;
    TextView targetLowView;
    TextView targetHighView;
    TextView watchNameView;
    LinearLayout targetLowLayout;
    LinearLayout targetHighLayout;
    LinearLayout targetMeanLayout;
    LinearLayout targetMedianLayout;
    LinearLayout recommendationMeanLayout;
    LinearLayout totalCashLayout;
    LinearLayout grossMarginsLayout;
    LinearLayout totalDebtLayout;
    Runnable refreshRunnable;
    int refreshIntervalMs = 10000;
    Date date = null;
    int counter = 0;
    /**
     * Range key of the latest request. It starts at "1d" and nothing changes it before onCreate's
     * final check, so that check always passes on a fresh screen and loads the one-day chart.
     */
    String range = "1d";
    /**
     * Built by onCreate and the range buttons from the ticker and the range query; read by
     * ChartLoadTask.
     */
    String chartUrl;
    /**
     * Range key of the task that last finished; onPostExecute picks the label format from it.
     */
    String currentRange;
    Toolbar toolbar;
    ImageView watchlistIcon;
    ImageView clearSearchIcon;
    ImageView searchBackIcon;
    /**
     * Watchlist storage opened in onCreate; read once there to set the star, and written by
     * toggleWatchlist.
     */
    WatchlistDatabase watchlistStore;
    RelativeLayout searchLayout;
    AutoCompleteTextView searchEditText;
    /**
     * Interstitial shared with the five NewsItem click listeners, which destroy any previous ad
     * here before storing a new one. Their ad listeners show it once it has loaded.
     */
    InterstitialAd interstitialAd = null;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Sized to the number of chart results in the last response.
     */
    private String[] chartResults;
    private String[] highValueArray;
    /**
     * Comma text of the high prices after brackets and nulls are stripped; see the parse loop in
     * onPostExecute.
     */
    private String highValues;
    private MenuItem searchMenuItem;
    private LineChart chart;
    /**
     * Timestamp list of the current result with its brackets removed.
     */
    private String timestamps;
    private InterstitialAd pendingInterstitialAd = null;
    // The headline request's queue; its worker threads stop with the screen.
    private RequestQueue queue;

    /**
     * Adds a 50-dp banner to banner_container1 and requests an ad whose callbacks only log. Any
     * Throwable, such as a missing container, is printed and swallowed so that ad trouble does not
     * stop onCreate.
     */
    private void loadBannerAd() {
        try {
            AdView adView = new AdView(this,
                    "YOUR_BANNER_PLACEMENT_ID",
                    AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container1);
            adContainer.addView(adView);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("FBAds", "GraphPage BannerAds onAdClicked.");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("FBAds", "GraphPage BannerAds onAdLoaded.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("FBAds", "GraphPage BannerAds onError.");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("FBAds", "GraphPage BannerAds onLoggingImpression.");
                }
            };

            // The listener is attached through the load config built here, not on the view itself.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Works like loadBannerAd but places a 250-dp rectangle in banner_container. applyAdConfig
     * calls this first, so the rectangle request starts before the banner's.
     */
    private void loadRectangleBannerAd() {
        try {
            AdView adView = new AdView(this,
                    "YOUR_RECTANGLE_PLACEMENT_ID",
                    AdSize.RECTANGLE_HEIGHT_250);
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
            adContainer.addView(adView);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("FBAds", "GraphPage BannerRectangleAds onAdClicked.");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("FBAds", "GraphPage BannerRectangleAds onAdLoaded.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("FBAds", "GraphPage BannerRectangleAds onError.");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("FBAds", "GraphPage BannerRectangleAds onLoggingImpression.");
                }
            };

            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Draws labels against prices on the shared chart. Each price becomes Entry(price, index),
     * value first and x index second, so prices [101.2, 101.5] with labels ["09:30", "09:31"] give
     * points at x 0 and 1 under those labels. The first call builds and styles the data set; later
     * calls reuse it, so its colours persist.
     */
    private void plotChart(String[] labels, float[] prices) {
        ArrayList<String> xLabels = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            xLabels.add(labels[i]);
        }

        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < prices.length; i++) {
            entries.add(new Entry(prices[i], i));
        }

        // First plot on this screen: build the set and its styling once. Value text size 0 hides
        // per-point numbers, and radius 0 hides point circles.
        if (chart.getData() == null || chart.getData().getDataSetCount() <= 0) {
            dataSet = new LineDataSet(entries, "");
            dataSet.setCircleRadius(0f);
            dataSet.setLineWidth(1.2f);
            dataSet.setValueTextSize(0f);
            dataSet.setDrawFilled(true);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            LineData chartData = new LineData(xLabels, dataSets);
            // The marker view is built with the current label list; the else branch rebuilds it so
            // that it holds the new labels.
            ChartMarkerView marker = new ChartMarkerView(this, R.layout.custom_marker_view, xLabels);
            chart.setMarkerView(marker);
            chart.setData(chartData);
            // Only the first plot animates here; the range buttons call animateX themselves.
            chart.animateX(2800);
        } else {
            // Later plots swap the points and labels inside the existing set, so the colours set
            // by the last onPostExecute stay on it.
            dataSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setYVals(entries);
            chart.getData().setXVals(xLabels);
            ChartMarkerView marker = new ChartMarkerView(this, R.layout.custom_marker_view, xLabels);
            chart.setMarkerView(marker);
            // The data recomputes its bounds before the chart recomputes its axes and redraws
            // below.
            chart.getData().notifyDataChanged();
        }
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Wired to the back12 view; finishing returns to whatever screen started this one.
     */
    private void onBackButtonClick(View view) {
        finish();
    }

    /**
     * Empties the search field when the clear icon is tapped.
     */
    private void clearSearchText(View view) {
        searchEditText.setText("");
    }

    /**
     * Two years at one point per week. Replacing "^" with "%5E" percent-encodes index tickers, so
     * "^ABC" goes into the path as "%5EABC".
     */
    private void onTwoYearClick(View view) {
        range = "2Y";
        chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=2y&includePrePost=false&interval=1wk&corsDomain=finance.yahoo.com&.tsrc=finance";
        // The task reads the chartUrl field when it is made, so chartUrl must be set before that.
        // The range key must be one of 1d, 1M, 3M, 6M, 1Y or 2Y, or no date format is chosen.
        new ChartLoadTask().execute(range);
        // The chosen button turns blue with black text, and the other five turn grey; their text
        // colour is left as it was.
        twoYearButton.setBackgroundColor(Color.parseColor("#00bfff"));
        twoYearButton.setTextColor(Color.parseColor("#000000"));
        oneMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        sixMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        oneYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        threeMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        // Animates the data already on screen. The new task's result arrives later, and plotChart
        // animates only on the first plot.
        chart.animateX(2000);
    }

    /**
     * The icon is the only record of watchlist state here: a star drawable means stored, so a tap
     * removes the ticker; anything else inserts Quote(ticker, ticker). Icon and store change
     * together so they stay in step.
     */
    private void toggleWatchlist(String label, View view) {
        // Each getDrawable call returns a new Drawable, so the icon is compared by constant state,
        // which two loads of the same resource share.
        if (watchlistIcon.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.star).getConstantState())) {
            watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
            Toast.makeText(this, ticker + " Removed to your watchlist", Toast.LENGTH_SHORT).show();
            // Removal and insertion both use the ticker that onCreate passes in as the label.
            watchlistStore.removeSymbol(label);
        } else {
            watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.star));
            Toast.makeText(this, ticker + " Added your watchlist", Toast.LENGTH_SHORT).show();
            watchlistStore.insertSymbol(new Quote(ticker, label));
        }
    }

    /**
     * Undoes onSearchSelected: the search bar is hidden and the toolbar comes back.
     */
    private void hideSearchBar(View view) {
        searchLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Any touch on the showcase overlay closes it. Returning false leaves the event unconsumed, so
     * the view's own touch handling still runs.
     */
    private static boolean dismissShowcaseMain(Dialog showcaseDialog, View v, MotionEvent event) {
        showcaseDialog.dismiss();
        return false;
    }

    /**
     * Same as dismissShowcaseMain, but for the right-hand image of the showcase.
     */
    private static boolean dismissShowcaseRight(Dialog showcaseDialog, View v, MotionEvent event) {
        showcaseDialog.dismiss();
        return false;
    }

    /**
     * One day at one point per minute; this is also the range onCreate loads first.
     */
    private void onOneDayClick(View view) {
        chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=1d&includePrePost=false&interval=1m&corsDomain=finance.yahoo.com&.tsrc=finance";
        range = "1d";
        new ChartLoadTask().execute(range);
        dayButton.setBackgroundColor(Color.parseColor("#00bfff"));
        dayButton.setTextColor(Color.parseColor("#000000"));
        oneMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        threeMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        sixMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        oneYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        twoYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        chart.animateX(2000);
    }

    /**
     * One month at daily points; the labels will use dd MMM.
     */
    private void onOneMonthClick(View view) {
        range = "1M";
        chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=1mo&includePrePost=false&interval=1d&corsDomain=finance.yahoo.com&.tsrc=finance";
        new ChartLoadTask().execute(range);
        oneMonthButton.setBackgroundColor(Color.parseColor("#00bfff"));
        oneMonthButton.setTextColor(Color.parseColor("#000000"));
        threeMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        sixMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        oneYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        twoYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        chart.animateX(2000);
    }

    /**
     * Three months at daily points, labelled dd MMM.
     */
    private void onThreeMonthClick(View view) {
        range = "3M";
        chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=3mo&includePrePost=false&interval=1d&corsDomain=finance.yahoo.com&.tsrc=finance";
        new ChartLoadTask().execute(range);
        threeMonthButton.setBackgroundColor(Color.parseColor("#00bfff"));
        threeMonthButton.setTextColor(Color.parseColor("#000000"));
        oneMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        sixMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        oneYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        twoYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        chart.animateX(2000);
    }

    /**
     * Six months at one point per five days, labelled dd MMM.
     */
    private void onSixMonthClick(View view) {
        range = "6M";
        chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=6mo&includePrePost=false&interval=5d&corsDomain=finance.yahoo.com&.tsrc=finance";
        new ChartLoadTask().execute(range);
        sixMonthButton.setBackgroundColor(Color.parseColor("#00bfff"));
        sixMonthButton.setTextColor(Color.parseColor("#000000"));
        oneMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        threeMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        oneYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        twoYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        chart.animateX(2000);
    }

    /**
     * One year at weekly points; the labels include the year (dd MMM yy).
     */
    private void onOneYearClick(View view) {
        range = "1Y";
        chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=1y&includePrePost=false&interval=1wk&corsDomain=finance.yahoo.com&.tsrc=finance";
        new ChartLoadTask().execute(range);
        oneYearButton.setBackgroundColor(Color.parseColor("#00bfff"));
        oneYearButton.setTextColor(Color.parseColor("#000000"));
        oneMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        dayButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        threeMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        sixMonthButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        twoYearButton.setBackgroundColor(Color.parseColor("#EAEAEA"));
        chart.animateX(2000);
    }

    /**
     * Handles the toolbar search item: focus and keyboard come first, then the search bar replaces
     * the toolbar. Returning true consumes the click, so onOptionsItemSelected is not reached for
     * it.
     */
    private boolean onSearchSelected(MenuItem menuItem) {
        showSoftKeyboard(searchEditText);
        searchLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        return true;
    }

    /**
     * Parses the feed text into a DOM and fills the five fixed news rows from its item elements in
     * order. Items past the fifth are ignored, and with fewer than five items the remaining rows
     * keep the layout's visibility. Each row's listener keeps the parser and element, so the link
     * is read again at tap time.
     */
    private void showNews(String responseText) {
        List<Quote> quoteList = new ArrayList<>();
        RssParser rssParser = new RssParser();
        Document doc = rssParser.parse(responseText);
        NodeList nodeList = doc.getElementsByTagName("item");
        // newsCount and the three arrays are sized to the full item count, including any items
        // beyond the fifth.
        int count = nodeList.getLength();
        newsCount = count;
        newsLinks = new String[count];
        newsTitles = new String[count];
        newsDates = new String[count];

        for (int i = 0; i < newsCount; i++) {
            Element e = (Element) nodeList.item(i);
            newsLink1View = (TextView) findViewById(R.id.url1);
            newsTitle1View = (TextView) findViewById(R.id.KeyName1);
            newsLink2View = (TextView) findViewById(R.id.url2);
            newsDate1View = (TextView) findViewById(R.id.publish1);
            newsTitle2View = (TextView) findViewById(R.id.KeyName2);
            newsLink3View = (TextView) findViewById(R.id.url3);
            newsDate2View = (TextView) findViewById(R.id.publish2);
            newsTitle3View = (TextView) findViewById(R.id.KeyName3);
            newsLink4View = (TextView) findViewById(R.id.url4);
            newsDate3View = (TextView) findViewById(R.id.publish3);
            newsTitle4View = (TextView) findViewById(R.id.KeyName4);
            newsLink5View = (TextView) findViewById(R.id.url5);
            newsDate4View = (TextView) findViewById(R.id.publish4);
            newsTitle5View = (TextView) findViewById(R.id.KeyName5);
            newsDate5View = (TextView) findViewById(R.id.publish5);

            if (i == 0) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.News1);
                layout.setVisibility(View.VISIBLE);
                newsLink1View.setText(rssParser.getTagValue(e, "link"));
                // Html.fromHtml turns markup and entities into plain text; for example "A &amp; B"
                // becomes "A & B".
                newsTitle1View.setText(Html.fromHtml(rssParser.getTagValue(e, "title")).toString());
                newsDate1View.setText(rssParser.getTagValue(e, "pubDate"));
                // Row one opens this item's link and loads an interstitial; rows two to five do
                // the same through their own listener classes.
                layout.setOnClickListener(new NewsItem1ClickListener(GraphPage.this, rssParser, e));

            } else if (i == 1) {
                LinearLayout layout2 = (LinearLayout) findViewById(R.id.News2);
                layout2.setVisibility(View.VISIBLE);
                newsLink2View.setText(rssParser.getTagValue(e, "link"));
                newsTitle2View.setText(Html.fromHtml(rssParser.getTagValue(e, "title")).toString());
                newsDate2View.setText(rssParser.getTagValue(e, "pubDate"));
                layout2.setOnClickListener(new NewsItem2ClickListener(GraphPage.this, rssParser, e));

            } else if (i == 2) {
                LinearLayout layout3 = (LinearLayout) findViewById(R.id.News3);
                layout3.setVisibility(View.VISIBLE);
                newsLink3View.setText(rssParser.getTagValue(e, "link"));
                newsTitle3View.setText(Html.fromHtml(rssParser.getTagValue(e, "title")).toString());
                newsDate3View.setText(rssParser.getTagValue(e, "pubDate"));
                layout3.setOnClickListener(new NewsItem3ClickListener(GraphPage.this, rssParser, e));

            } else if (i == 3) {
                LinearLayout layout4 = (LinearLayout) findViewById(R.id.News4);
                layout4.setVisibility(View.VISIBLE);
                newsLink4View.setText(rssParser.getTagValue(e, "link"));
                newsTitle4View.setText(Html.fromHtml(rssParser.getTagValue(e, "title")).toString());
                newsDate4View.setText(rssParser.getTagValue(e, "pubDate"));
                layout4.setOnClickListener(new NewsItem4ClickListener(GraphPage.this, rssParser, e));

            } else if (i == 4) {
                LinearLayout layout5 = (LinearLayout) findViewById(R.id.News5);
                layout5.setVisibility(View.VISIBLE);
                newsLink5View.setText(rssParser.getTagValue(e, "link"));
                newsTitle5View.setText(Html.fromHtml(rssParser.getTagValue(e, "title")).toString());
                newsDate5View.setText(rssParser.getTagValue(e, "pubDate"));
                layout5.setOnClickListener(new NewsItem5ClickListener(GraphPage.this, rssParser, e));

            }
        }
    }

    /**
     * Error listener for the headline request. It only logs, so the news rows stay as the layout
     * defines them.
     */
    private static void logVolleyError(VolleyError error) {
        Log.d("ERROR", "error => " + error.toString());
    }

    /**
     * Loads banners according to AdConfig.banner. A value of 0 also turns on integration-error
     * callback mode and logs test mode, 1 to 3 load nothing, and any other value loads both; for
     * example banner = 2 adds no ad views. The interstitial branches do nothing here.
     */
    private void applyAdConfig() {
        if (AdConfig.banner == 0) {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            if (AdSettings.isTestMode(this)) {
                Log.d("GraphPage", "isTestMode true");

            }
            loadRectangleBannerAd();
            loadBannerAd();
        } else if (AdConfig.banner == 1) {

        } else if (AdConfig.banner == 2) {

        } else if (AdConfig.banner == 3) {

        } else {
            loadRectangleBannerAd();
            loadBannerAd();
        }
        if (AdConfig.interstitial == 0) {

        } else if (AdConfig.interstitial < 1) {

        } else if (AdConfig.interstitial == 1) {

        } else {

        }
        // The first two logs print fixed text; only the last three print config values.
        Log.d(TAG, "CONFIG_BANNER: banner");
        Log.d(TAG, "CONFIG_INTERSTIAL: interstitial");
        Log.d(TAG, "CONFIG_NATIVE_VALUE: " + AdConfig.nativeAd);
        Log.d(TAG, "CONFIG_NATIVE_BANNER_VALUE: " + AdConfig.nativeBanner);
        Log.d(TAG, "CONFIG_MEDIUM_VALUE: " + AdConfig.medium);
    }

    /**
     * Requests the ticker's headline RSS feed and hands the body to showNews. ticker must already
     * be read from the extras, because concat throws on null. The queue is kept in a field so
     * onDestroy can stop it, which makes onDestroy depend on this method having run.
     */
    public void fetchNews() {
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        queue = Volley.newRequestQueue(this);
        String url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=".concat(ticker) + "&region=US&lang=en-US";
        // Volley delivers the response on the main thread, so showNews may touch views directly.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response ->
        {
            showNews(response);

        }, GraphPage::logVolleyError) {
            //used to add headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are rebuilt on each call of getHeaders and sent with the GET.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "text/plain");
                headers.put("User-Agent", "Mozilla/5.0");
                headers.put("Accept","*/*");
                return headers;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and the extras must be
     * read before fetchNews and the toolbar subtitle. chart must be assigned and styled before the
     * first ChartLoadTask, whose onPostExecute plots into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_layout);
        watchlistStore = new WatchlistDatabase(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        searchLayout = (RelativeLayout) findViewById(R.id.searchid);
        searchBackIcon = (ImageView) findViewById(R.id.image_search_back);
        findViewById(R.id.back12).setOnClickListener(GraphPage.this::onBackButtonClick);
        // With no extras, getExtras returns null; the NullPointerException is printed, and every
        // extra-backed field stays null.
        try {
            Bundle extras = getIntent().getExtras();
            symbol = extras.getString("Symbol");
            // The chart URL, news feed and watchlist label all come from the USLiveWeb extra;
            // Symbol is used only to build currSymbol below.
            ticker = extras.getString("USLiveWeb");
            lastPrice = extras.getString("LastPrice");
            perChange = extras.getString("PerChange");
            compare = extras.getString("Compare");
            indicesName = extras.getString("IndicesName");
            isLessData = extras.getBoolean("isLessData");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        searchEditText = (AutoCompleteTextView) findViewById(R.id.edit_text_search);
        // The adapter is made with the box's text at creation, which is empty at this point.
        // Threshold 1 asks for suggestions after one typed character.
        searchEditText.setAdapter(new SymbolSearchAdapter(GraphPage.this, searchEditText.getText().toString()));
        searchEditText.setThreshold(1);
        searchEditText.setOnItemSelectedListener(GraphPage.this);
        searchEditText.setOnItemClickListener(GraphPage.this);
        clearSearchIcon = (ImageView) findViewById(R.id.clearSearch);
        searchBackIcon = (ImageView) findViewById(R.id.image_search_back);
        // The subtitle shows ticker, which is null if the extra was missing.
        toolbar.setSubtitle(ticker);
        clearSearchIcon.setOnClickListener(GraphPage.this::clearSearchText);
        searchBackIcon.setOnClickListener(GraphPage.this::hideSearchBar);

        //call news
        fetchNews();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The showcase appears only while "showcase2" is unset. After it is shown, "y" is
            // stored with commit, a synchronous write, so later launches skip it.
            if (preferences.getString("showcase2", "").equals("")) {
                Dialog showcaseDialog = new Dialog(GraphPage.this, android.R.style.Theme_Translucent_NoTitleBar);
                showcaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                showcaseDialog.setContentView(R.layout.grapgpage_showcase);
                showcaseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout showcaseLayout = (RelativeLayout) showcaseDialog.findViewById(R.id.mainlayout);
                ImageView showcaseRight = (ImageView) showcaseDialog.findViewById(R.id.right);
                showcaseLayout.setOnTouchListener((v, event) -> dismissShowcaseMain(showcaseDialog, v, event));
                showcaseRight.setOnTouchListener((v, event) -> dismissShowcaseRight(showcaseDialog, v, event));
                showcaseDialog.show();
                preferences.edit().putString("showcase2", "y").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads load after the news request is queued and before the chart is styled; failures
        // inside the ad loaders are caught there.
        applyAdConfig();

        oneMonthButton = (TextView) findViewById(R.id.month1);
        dayButton = (TextView) findViewById(R.id.day);
        threeMonthButton = (TextView) findViewById(R.id.month3);
        sixMonthButton = (TextView) findViewById(R.id.month6);
        oneYearButton = (TextView) findViewById(R.id.year1);
        twoYearButton = (TextView) findViewById(R.id.year2);
        // Each range button sets chartUrl and range and starts its own ChartLoadTask.
        dayButton.setOnClickListener(GraphPage.this::onOneDayClick);
        oneMonthButton.setOnClickListener(GraphPage.this::onOneMonthClick);
        threeMonthButton.setOnClickListener(GraphPage.this::onThreeMonthClick);
        sixMonthButton.setOnClickListener(GraphPage.this::onSixMonthClick);
        oneYearButton.setOnClickListener(GraphPage.this::onOneYearClick);
        twoYearButton.setOnClickListener(GraphPage.this::onTwoYearClick);
        currentPriceView = (TextView) findViewById(R.id.currentprice);
        priceChangeView = (TextView) findViewById(R.id.priceChange);
        dayRangeView = (TextView) findViewById(R.id.dayLowHigh);
        openView = (TextView) findViewById(R.id.open);
        closeView = (TextView) findViewById(R.id.close);
        targetHighView = (TextView) findViewById(R.id.targethigh);
        targetLowView = (TextView) findViewById(R.id.targetlow);
        targetLowLayout = (LinearLayout) findViewById(R.id.targetlowl);
        targetHighLayout = (LinearLayout) findViewById(R.id.targethighl);
        targetMeanLayout = (LinearLayout) findViewById(R.id.targetMeanl);
        targetMedianLayout = (LinearLayout) findViewById(R.id.targetmedianl);
        recommendationMeanLayout = (LinearLayout) findViewById(R.id.recommendationMeanl);
        totalCashLayout = (LinearLayout) findViewById(R.id.totalCashl);
        totalRevenueLayout = (LinearLayout) findViewById(R.id.totalRevenuel);
        grossMarginsLayout = (LinearLayout) findViewById(R.id.grossMarginsl);
        totalDebtLayout = (LinearLayout) findViewById(R.id.totalDebtl);
        recommendationKeyLayout = (LinearLayout) findViewById(R.id.recommendationKeyl);
        stocksLayout = (LinearLayout) findViewById(R.id.stockss_layout);
        watchlistIcon = (ImageView) findViewById(R.id.watchlist);

        watchNameView = (TextView) findViewById(R.id.watchname);

        watchNameView.setText(ticker);
        // The star toggles with ticker as the stored label.
        watchlistIcon.setOnClickListener(view -> toggleWatchlist(ticker, view));
        String currSymbol = symbol + ":" + ticker;
        // The star's starting state comes from the stored labels. With a non-empty list the second
        // loop below settles it, showing the star exactly when some label equals ticker; with an
        // empty list the layout's icon stays.
        List<Quote> quotes = watchlistStore.getWatchlist();
        String[] array = new String[quotes.size()];
        for (int i = 0; i < array.length; i++) {
            String quoteSymbol = quotes.get(i).getLabel();
            array[i] = quoteSymbol;
            if (currSymbol.equals(quoteSymbol)) {
                watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.star));
            } else {
                watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
            }
        }
        for (int j = 0; j < array.length; j++) {
            if (Arrays.asList(array).contains(ticker)) {
                watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.star));
            } else {
                watchlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
            }
        }
        // String.valueOf gives the text "null" when an extra was missing.
        closeView.setText(String.valueOf(perChange));
        openView.setText(String.valueOf(lastPrice));
        // the LineChart is initialized from xml
        chart = (LineChart) findViewById(R.id.linechart);
        chart.setNoDataText("");
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setBackgroundColor(Color.WHITE);
        // enable touch gestures
        chart.setTouchEnabled(true);
        // scaling on, dragging off
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawMarkerViews(true);
        // With zero offsets the plot fills the whole view, and both axes draw their labels inside
        // it.
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);
        // hide the legend
        Legend l = chart.getLegend();
        l.setEnabled(false);
        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = chart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            xAxis.isDrawLabelsEnabled();
            xAxis.setDrawAxisLine(true);
            // Keeps at least nine characters' width between x labels, so crowded ranges skip
            // labels instead of overlapping them.
            xAxis.setSpaceBetweenLabels(9);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setXOffset(4f);
        }

        YAxis leftAxis;
        { // // Y-Axis Style // //
            leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setValueFormatter(new ChartValueFormatter());
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisLineColor(Color.BLACK);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            // Forces exactly five evenly spaced left-axis labels, with values formatted by
            // ChartValueFormatter.
            leftAxis.setLabelCount(5, true);
            leftAxis.setYOffset(6f);
        }
        if (range.equals("1d")) {
            chartUrl = "https://query1.finance.yahoo.com/v8/finance/chart/" + ticker.replace("^", "%5E") + "?range=1d&includePrePost=false&interval=1m&corsDomain=finance.yahoo.com&.tsrc=finance";
            range = "1d";
            // LOAD CHART DATA
            new ChartLoadTask().execute(range);
        }
    }

    /**
     * Inflates the main menu and hooks the search item to onSearchSelected; returning true lets
     * the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.main, menu);

        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setOnMenuItemClickListener(this::onSearchSelected);

        return true;
    }

    /**
     * Drops pending refresh callbacks and stops the news queue before teardown; queue is set by
     * fetchNews during onCreate.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        queue.stop();
        super.onDestroy();
    }

    /**
     * Suggestion text is expected as "SYMBOL:EXCHANGE - name"; text without ":" before " - "
     * throws at symbolSplit[1]. Opens a fresh GraphPage with the symbol as both Symbol and
     * ticker, then finishes this one so Back skips it. No LastPrice or PerChange is passed, so the
     * new screen skips price coloring.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String selectedItem = (String) adapterView.getItemAtPosition(position);
        String[] symbolDescription = selectedItem.split(" - ");
        String[] symbolSplit = symbolDescription[0].split(":");
        String symbol = symbolSplit[0];
        String exchange = symbolSplit[1];
        // A new GraphPage instance is started instead of reloading this one, so every field starts
        // fresh.
        Intent intent = new Intent(GraphPage.this, GraphPage.class);
        intent.putExtra("Symbol", symbol);
        intent.putExtra("USLiveWeb", symbol);
        intent.putExtra("IndicesName", "Search");
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The search case only consumes the event; its work runs in onSearchSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click

        switch (item.getItemId()) {

            case R.id.search:

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Pausing drops any pending refreshRunnable, so it cannot run while the screen is hidden.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The keyboard is requested only when the view accepts focus; SHOW_IMPLICIT is a soft request
     * that the system may decline.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Loads the chart URL off the main thread and, on the main thread, parses the "high" series
     * with its timestamps, plots it and colors the screen by the sign of perChange. The only
     * parameter is the range key; the URL is the chartUrl field's value when the task is made.
     */
    private class ChartLoadTask extends AsyncTask<String, Void, String> {
        // Each task keeps the URL and range it was started with, so a quick second tap cannot
        // change what an earlier task fetches or how it labels the dates.
        private final String taskUrl = chartUrl;
        private String taskRange;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String[] ranges) {
            taskRange = ranges[0]; // range: 1d, 1M, 3M, 6M, 1Y, 2Y

            // Runs off the main thread; the body is logged and passed unchanged to onPostExecute.
            String response = new HttpTextFetcher().fetchText(taskUrl).toString();
            Log.e("HelloResponse", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stored in a field because the label format below is picked from it.
            currentRange = taskRange;

            TextView priceChange;
            LinearLayout colorbg;
            LinearLayout colorbg1;
            LinearLayout colorcode;
            try {
                // Expected shape: chart.result[], where each entry has a timestamp array and
                // indicators.quote[], whose entries hold a high array. A body that is not JSON
                // throws JSONException, which is handled at the end.
                JSONObject jsonObject = new JSONObject(result).optJSONObject("chart");
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                chartResults = new String[jsonArray.length()];
                // Views are looked up on each response; targetHighView and targetLowView are
                // re-bound to the same ids as in onCreate.
                TextView currentPrice = (TextView) findViewById(R.id.currentprice);
                priceChange = (TextView) findViewById(R.id.textView3);
                colorbg = (LinearLayout) findViewById(R.id.colorbg);
                colorbg1 = (LinearLayout) findViewById(R.id.colorbg1);
                colorcode = (LinearLayout) findViewById(R.id.color);
                TextView watchname = (TextView) findViewById(R.id.watchname);
                TextView fullname = (TextView) findViewById(R.id.fullname);
                targetHighView = (TextView) findViewById(R.id.targethigh);
                targetLowView = (TextView) findViewById(R.id.targetlow);
                TextView targetMean = (TextView) findViewById(R.id.targetMean);
                TextView targetMedian = (TextView) findViewById(R.id.targetmedian);
                TextView recommendationMean = (TextView) findViewById(R.id.recommendationMean);
                TextView recommendationKey = (TextView) findViewById(R.id.recommendationKey);
                TextView totalCash = (TextView) findViewById(R.id.totalCash);
                TextView totalDebt = (TextView) findViewById(R.id.totalDebt);
                TextView totalRevenue = (TextView) findViewById(R.id.totalRevenue);
                TextView grossMargins = (TextView) findViewById(R.id.grossMargins);
                // Each result is parsed and plotted in turn, and the chart keeps whichever was
                // plotted last.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject chartResult = jsonArray.optJSONObject(i);
                    // indicators is read as text and then parsed again into its own object.
                    String indicators = chartResult.optString("indicators");
                    JSONObject indicatorsObject = new JSONObject(indicators);
                    JSONArray quotes = indicatorsObject.optJSONArray("quote");
                    highValueArray = new String[quotes.length()];
                    // The quote entry is picked with the result index i, so a lone result reads
                    // quote[0].
                    JSONObject quote = quotes.optJSONObject(i);
                    String highs = quote.optString("high");
                    // The JSON array text is flattened into a comma list by stripping brackets and
                    // emptying null entries, e.g. "[null,1.5,null,2.0]" becomes ",1.5,,2.0"; each
                    // empty entry is dropped below together with its timestamp.
                    highValues = highs.replace("[", "");
                    highValues = highValues.replace("]", "");
                    if (highValues.contains("null")) {
                        highValues = highValues.replace("null", "");
                    }
                    String timestamp = chartResult.optString("timestamp");
                    timestamp = timestamp.replace("[", "");
                    timestamp = timestamp.replace("]", "");
                    timestamps = timestamp;
                    highValueArray = highValues.split(",");
                    // Fresh lists for each result keep labels and values equal in length.
                    labels = new ArrayList<>();
                    values = new ArrayList<>();
                    String[] items = highValues.split(",");
                    String[] times;
                    String[] keptTimes;
                    String[] keptPrices;
                    // Blank entries are dropped; there must be at least as many timestamps as
                    // prices, or the pairing loop below overruns keptTimes.
                    times = timestamps.replace("[", "").replace("]", "").split(",");
                    for (int k = 0; k < items.length && k < times.length; k++) {
                        // A price gap drops its timestamp too, so later prices keep their own times.
                        if (items[k].isEmpty()) times[k] = "";
                    }
                    // Example: prices ["", "1.5", "", "2.0"] with times [t0, t1, t2, t3] turn the
                    // times into ["", t1, "", t3], leaving the pairs 1.5 at t1 and 2.0 at t3.
                    keptTimes = removeValue(times, "");
                    keptPrices = removeValue(items, "");
                    // items is rebuilt as exactly the kept prices, and epochSeconds holds their
                    // times at the same indexes.
                    items = new String[keptPrices.length];
                    Long[] epochSeconds = new Long[keptPrices.length];
                    for (int ik = 0; ik < keptPrices.length; ik++) {
                        items[ik] = keptPrices[ik];
                        // Times are epoch seconds parsed as Long; keptTimes[ik] pairs with
                        // keptPrices[ik].
                        epochSeconds[ik] = Long.valueOf(keptTimes[ik]);
                    }

                    float[] roundedPrices = new float[items.length];
                    for (int j = 0; j < items.length; j++) {
                        // values keeps the unrounded price, and values is what gets plotted.
                        parsedValue = Float.parseFloat(items[j]);
                        roundedPrices[i] = Math.round(parsedValue * 1000.0f) / 1000.0f;
                        values.add(parsedValue);
                    }
                    DateFormat sdf = null;
                    // The format is chosen again for each label from currentRange: 1d gives HH:mm,
                    // 1M, 3M and 6M give dd MMM, and 1Y and 2Y give dd MMM yy, all in the device's
                    // default locale and time zone.
                    for (int l = 0; l < items.length; l++) {
                        long seconds = epochSeconds[l];
                        // Date takes milliseconds, so the seconds are multiplied by 1000 as a
                        // long.
                        Date date = new Date(seconds * 1000);
                        if (currentRange.equals("1d")) {
                            sdf = new SimpleDateFormat("HH:mm");
                        }
                        if (currentRange.equals("1M") || currentRange.equals("3M") || currentRange.equals("6M")) {
                            sdf = new SimpleDateFormat("dd MMM");
                        }
                        if (currentRange.equals("1Y") || currentRange.equals("2Y")) {
                            sdf = new SimpleDateFormat("dd MMM yy");
                        }

                        formattedDate = sdf.format(date);
                        labels.add(formattedDate);


                    }
                    List<StringBuilder> lineData = new ArrayList<>();
                    // With no kept prices, values.get(0) throws and the exception is ignored, so
                    // dateLabels keeps the previous result's labels.
                    try {
                        firstPrice = values.get(0);
                        initialPrice = values.get(0);

                        for (int j = 0; j < labels.size(); j++) {

                            lineData.add(new StringBuilder(labels.get(j).toString()));

                        }
                        String[] dates = new String[labels.size()];
                        dates = labels.toArray(dates);
                        dateLabels = new String[dates.length];
                        for (int ij = 0; ij < dates.length; ij++) {
                            dateLabels[ij] = dates[ij];
                        }

                    } catch (IndexOutOfBoundsException e) {
                    }
                    ArrayList<Entry> entries = new ArrayList<>();

                    for (int ix = 0; ix < labels.size(); ix++) {
                        entries.add(new Entry(values.get(ix), ix));
                    }

                    String[] labelArray = new String[values.size()];
                    labelArray = labels.toArray(labelArray);
                    // priceValues copies values one for one; its length equals the label count
                    // because both lists grew once per kept price.
                    priceValues = new float[labelArray.length];
                    for (int jx = 0; jx < labelArray.length; jx++) {
                        priceValues[jx] = values.get(jx);
                    }
                    try {
                        // The loading dots hide on the first parsed result; plotChart then draws
                        // or updates the line.
                        DotProgressBar progressBar = (DotProgressBar) findViewById(R.id.dot_progress_bar);
                        progressBar.setVisibility(View.GONE);
                        plotChart(dateLabels, priceValues);
                    } catch (NullPointerException expn) {
                        expn.printStackTrace();
                    } // plot chart
                }
                // After all results are handled, the header texts come from the extras and ticker,
                // not from the JSON.
                closeView.setText(String.valueOf(perChange));
                openView.setText(String.valueOf(lastPrice));
                fullname.setText(ticker);
                watchname.setText(ticker);
                currentPrice.setText(lastPrice);

            } catch (JSONException je) {
                // A failed request or a body that is not JSON: the dots stop and no chart is drawn.
                findViewById(R.id.dot_progress_bar).setVisibility(View.GONE);
                return;
            }

            try {
                // A perChange such as "+1.25%" parses to 1.25 and turns the screen green; "-0.40%"
                // or "0.00%" turn it red, since zero is not above 0. A missing or unparsable
                // perChange throws into the catch below and leaves the colours unchanged.
                Float percentChange = Float.parseFloat(perChange.replace("%", ""));
                if (percentChange > 0) {
                    colorbg.setBackgroundColor(Color.parseColor("#8ECF61"));
                    colorbg1.setBackgroundColor(Color.parseColor("#8ECF61"));
                    colorcode.setBackgroundColor(Color.parseColor("#8ECF61"));
                    priceChange.setTextColor(Color.parseColor("#8ECF61"));
                    priceChange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_pix, 0, 0, 0);
                } else {
                    colorbg.setBackgroundColor(Color.parseColor("#ED3B3B"));
                    colorcode.setBackgroundColor(Color.parseColor("#ED3B3B"));
                    colorbg1.setBackgroundColor(Color.parseColor("#ED3B3B"));
                    priceChange.setTextColor(Color.parseColor("#ED3B3B"));
                    priceChange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix, 0, 0, 0);
                }
                // The line and its fill follow the same sign, applied to the dataSet that
                // plotChart created or reused.
                if (percentChange > 0) {
                    dataSet.setColor(Color.rgb(70, 175, 70));
                    dataSet.setFillColor(Color.rgb(70, 175, 70));
                } else {
                    dataSet.setColor(Color.rgb(233, 0, 0));
                    dataSet.setFillColor(Color.rgb(233, 0, 0));
                }
            } catch (Exception je) {
                je.printStackTrace();
            }
        }

        /**
         * Returns the entries not equal to value, in order, by counting in one pass and copying in
         * a second. For example ["a", "", "b"] with "" gives ["a", "b"]. A null array gives null,
         * and an empty one is returned as is.
         */
        public String[] removeValue(String[] array, String value) {
            // If the array is null, return null
            // If the array is empty, return it as is
            if (array == null) return null;
            else if (array.length <= 0) return array;
            // Create a list that holds the values we keep
            List<String> list = new ArrayList<String>();
            // Create a counter for the new array
            int counter = 0;
            // Add each value to the list
            // Increment the counter if the value
            // is not equal to the one we want to remove
            for (String v : array) {
                // equals is called on each element, so the array must hold no nulls; arrays
                // produced by split hold none.
                if (!v.equals(value)) {
                    list.add(v);
                    counter++;
                }
            }
            // Copy the kept values one-by-one
            // into the new array and return it
            String[] newArray = new String[counter];
            int index = 0;
            for (String v : array) {
                if (!v.equals(value)) {
                    newArray[index] = v;
                    index++;
                }
            }
            return newArray;
        }
    }

}
