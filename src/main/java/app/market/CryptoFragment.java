package app.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.InterstitialAd;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.dornetia.live.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment that scrapes a cryptocurrency table page and shows one list row per table row through
 * QuoteAdapter. Pull-to-refresh reloads the page.
 */
public class CryptoFragment extends Fragment {

    SwipeRefreshLayout refreshLayout;
    ListAdapter adapter;
    List<Map<String, String>> items;
    private InterstitialAd interstitialAd = null;
    ListView listView;
    DotProgressBar progressBar;
    /**
     * Passed unchanged to QuoteAdapter. The framework recreates fragments through the no-arg
     * constructor, so after recreation this falls back to 1.
     */
    private long interstitialMode = 1;

    public CryptoFragment() {

    }

    // Parameterized constructor to pass interstitialMode
    public CryptoFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }

    /**
     * Each swipe starts a new task without cancelling one still running. Both tasks write the
     * shared items and adapter fields.
     */
    private void refresh() {
        new CryptoLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_detail, container, false);

        // Initialize the SwipeRefreshLayout and set its colors
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,             // Primary color (accent)
                R.color.backgroundDivider,       // Divider color
                R.color.backgroundColorPress     // Press background color
        );

        // Initialize ListView
        listView = view.findViewById(R.id.listView1);

        // Initialize progress bar
        progressBar = view.findViewById(R.id.dot_progress_bar);

        // Start loading data
        new CryptoLoadTask().execute();

        // Set the refresh listener for the SwipeRefreshLayout
        refreshLayout.setOnRefreshListener(this::refresh);

        return view;
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            // Stops the spinner so it does not keep running when the fragment resumes. A task
            // still running will also call setRefreshing(false) when it finishes.
            refreshLayout.setRefreshing(false); // Stop the refresh spinner
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class CryptoLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Replaced at the start of every load so rows from an earlier load are never merged
            // in. This is written on the background thread.
            items = new ArrayList<>();
            String title = "";
            try {
                // Check if the activity is still attached
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    // Fetching preferences if needed, but we're not using them here
                    SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    String cryptoCurrencies = preferences.getString("CryptoCurrency", null);

                    String url = "https://finance.yahoo.com/cryptocurrencies";

                    // Fetch and parse the Yahoo Finance page
                    Document doc = Jsoup.connect(url)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/113.0.0.0 Safari/537.36")
                            .referrer("http://www.google.com")
                            .timeout(30000)
                            .get();

                    if (doc != null) {
                        // Get the document title
                        title = doc.title();

                        // Parse crypto data table rows
                        Elements tableRows = doc.select("table tbody tr");
                        for (Element row : tableRows) {
                            Elements columns = row.select("td");
                            // Rows with fewer than 10 cells are skipped because cells up to index 9
                            // are read below.
                            if (columns.size() >= 10) {
                                try {
                                    Map<String, String> cryptoData = new HashMap<>();
                                    cryptoData.put("Company", columns.get(0).text());  // Company Name
                                    cryptoData.put("Name", columns.get(1).text());

                                    // Split LastPrice and change from the main price column
                                    String priceData = columns.get(3).text();
                                    // A cell like "100.5 +1.2 +1.21%" gives LastPrice "100.5", Chg
                                    // "+1.2" and PerChange "+1.21%". Any missing part becomes
                                    // "N/A".
                                    String[] priceParts = priceData.split(" ");
                                    cryptoData.put("LastPrice", priceParts.length > 0 ? priceParts[0] : "N/A"); // Last Price
                                    cryptoData.put("Chg", priceParts.length > 1 ? priceParts[1] : "N/A");      // Change
                                    cryptoData.put("PerChange", priceParts.length > 2 ? priceParts[2] : "N/A"); // Percentage Change

                                    // Additional fields
                                    cryptoData.put("Volume", columns.get(6).text());     // Volume
                                    cryptoData.put("AvgVolume", columns.get(7).text());  // Average Volume
                                    cryptoData.put("Market", columns.get(8).text());     // Market Cap
                                    cryptoData.put("PERatio", columns.get(9).text());    // P/E Ratio

                                    items.add(cryptoData);
                                } catch (Exception e) {
                                    // A row that fails to parse is logged and dropped, and the
                                    // remaining rows are still read.
                                    Log.e("CryptoParse", "Error parsing row: " + e.getMessage(), e);
                                }
                            }
                        }

                        // Build the adapter from the parsed rows
                        if (getActivity() != null) {
                            // This is only rebuilt while attached. Otherwise the adapter from the
                            // previous load stays in the field.
                            adapter = new QuoteAdapter(items, getActivity(), false, interstitialMode);
                        }
                    }
                }
            } catch (IOException e) {
                // On a network failure the list stays empty, the title stays "" and the adapter
                // keeps its previous value.
                Log.e("CryptoTask", "IOException: " + e.getMessage(), e);
            }
            return title;
        }

        @Override
        protected void onPostExecute(String result) {
            // Update the ListView with the items data
            if (adapter != null) {
                // If no load has ever built an adapter, the list keeps whatever it showed before.
                listView.setAdapter(adapter);
            }

            // Stop the refresh spinner
            refreshLayout.setRefreshing(false);

            // Hide the progress bar
            progressBar.setVisibility(View.GONE);

            // Set a scroll listener on the ListView
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // No need to handle scroll state changes in this case
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Enable refresh only when the first item is fully visible
                    int topOfFirstVisibleElement = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                    // Refresh is only allowed at the very top: row 0 is first and its top edge is
                    // not scrolled above the list. With no children the top counts as 0, so an
                    // empty list can still be pulled to refresh.
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topOfFirstVisibleElement >= 0);
                }
            });
        }
    }
}
