package app.market;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
 * Fragment that scrapes the most-active stocks table and shows each row through QuoteAdapter, with
 * pull-to-refresh.
 */
public class MoversFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private DotProgressBar progressBar;
    private ListAdapter adapter;
    /**
     * Passed unchanged to QuoteAdapter. After the framework recreates the fragment through the
     * no-arg constructor, this is 1.
     */
    private long interstitialMode = 1;

    public MoversFragment() {

    }

    // Parameterized constructor to pass interstitialMode
    public MoversFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }

    private void refresh() {
        new MostActiveLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_detail, container, false);

        // Initialize swipe refresh layout
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // Initialize views
        listView = view.findViewById(R.id.listView1);
        progressBar = view.findViewById(R.id.dot_progress_bar);

        // Set colors and refresh listener
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,             // Primary color (accent)
                R.color.backgroundDivider,       // Divider color
                R.color.backgroundColorPress     // Press background color
        );
        refreshLayout.setOnRefreshListener(this::refresh);

        // Start loading data
        new MostActiveLoadTask().execute();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("StaticFieldLeak")
    private class MostActiveLoadTask extends AsyncTask<Void, Void, List<Map<String, String>>> {

        @Override
        protected List<Map<String, String>> doInBackground(Void... params) {
            List<Map<String, String>> items = new ArrayList<>();
            // Up to 3 attempts. Only an IOException leads to another attempt, and any other
            // exception escapes doInBackground.
            int retryCount = 3;  // Number of attempts

            for (int i = 0; i < retryCount; i++) {
                try {
                    // When detached, the loop still reaches the break below and returns an empty
                    // list without retrying.
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        // URL for Yahoo Finance most active stocks page
                        String url = "https://finance.yahoo.com/most-active";

                        // Jsoup connect with custom headers
                        Document doc = Jsoup.connect(url)
                                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36")
                                .referrer("http://www.google.com")
                                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                                .header("Accept-Language", "en-US,en;q=0.9")
                                .header("Connection", "keep-alive")
                                .timeout(30000)  // 30 second timeout
                                .maxBodySize(0)  // No limit on body size to fetch full content
                                .get();

                        // Parse most active stock table rows
                        Elements tableRows = doc.select("table tbody tr");
                        for (Element row : tableRows) {
                            Elements columns = row.select("td");
                            // Rows need at least 10 cells because cells up to index 9 are read.
                            if (columns.size() >= 10) {
                                // Add data to HashMap for most active stocks
                                Map<String, String> stockData = new HashMap<>();
                                stockData.put("Company", columns.get(0).text());  // Company Name
                                stockData.put("Name", columns.get(1).text());

                                // Split LastPrice and change from the main price column
                                String priceData = columns.get(3).text();
                                String[] priceParts = priceData.split(" "); // Assuming format: "price change percentage"
                                // Only an exact three-part split fills all three fields. For
                                // example, "182.40 +2.15 +1.19%" splits cleanly. Any other shape
                                // keeps the whole cell text as LastPrice.
                                if (priceParts.length == 3) {
                                    stockData.put("LastPrice", priceParts[0]); // Last Price
                                    stockData.put("Chg", priceParts[1]);      // Change
                                    stockData.put("PerChange", priceParts[2]); // Percentage Change
                                } else {
                                    stockData.put("LastPrice", priceData);
                                    stockData.put("Chg", "N/A");
                                    stockData.put("PerChange", "N/A");
                                }

                                // Adding additional fields
                                stockData.put("Volume", columns.get(6).text());  // Volume
                                stockData.put("AvgVolume", columns.get(7).text()); // Average Volume
                                stockData.put("MarketCap", columns.get(8).text());       // Market Cap
                                stockData.put("PERatio", columns.get(9).text()); // P/E Ratio

                                items.add(stockData);
                            }
                        }
                    }
                    // This is reached whenever the page was fetched, even if no rows matched. A
                    // page without the table is therefore not retried.
                    break;  // Exit retry loop if successful
                } catch (IOException e) {
                    // Try again on the next attempt; after the last one the shown list stays.
                    if (i == retryCount - 1) return null;
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> items) {
            // Null after three failed fetches, which keeps the current list. A fetched page with
            // no rows replaces the list with an empty adapter.
            if (items != null && getActivity() != null) {
                adapter = new QuoteAdapter(items, getActivity(), false, interstitialMode);
                listView.setAdapter(adapter);
            }

            // Stop the refresh spinner
            refreshLayout.setRefreshing(false);

            // Hide the progress bar
            progressBar.setVisibility(View.GONE);

            // Set a scroll listener to enable pull-to-refresh when scrolled to the top
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {}

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                    // Refresh is enabled only when row 0 is at the top and not scrolled past it.
                    // An empty list counts as at the top.
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Runs on every load, including swipe refreshes, and onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
