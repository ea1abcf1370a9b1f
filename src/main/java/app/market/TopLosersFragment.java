/*
 * Fetches the losers page with Jsoup and turns each table row of at least ten cells into a map
 * keyed Company, Name, LastPrice, Chg, PerChange, Volume, AvgVolume, Market and PERatio. The rows
 * are shown through a QuoteAdapter. A load starts when the view is created and again on each swipe
 * to refresh. The background step writes the shared rows and adapter fields. onPostExecute, on the
 * main thread, attaches the adapter, stops the spinner, hides the dot progress bar and installs a
 * scroll listener that allows a swipe refresh only while the list is at its top.
 */
package app.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
 * Lists the rows scraped from the Yahoo Finance losers page. Each load runs off the main thread
 * and builds a fresh adapter. interstitialMode is passed on to QuoteAdapter.
 */
public class TopLosersFragment extends Fragment {
    ListView listView;
    /**
     * Replaced with a new list at the start of each load, then filled row by row in the
     * background.
     */
    List<Map<String, String>> rows;
    /**
     * Holds the adapter from the most recent load that had an activity; a load without one leaves
     * the previous adapter in place, and onPostExecute attaches whatever is held.
     */
    ListAdapter adapter;
    public int index = 0;
    /**
     * Any value other than 0 stops QuoteAdapter from showing its interstitial.
     */
    private long interstitialMode = 1;
    SwipeRefreshLayout swipeRefresh;

    Handler handler = new Handler();
    int refreshIntervalMs = 10000;
    DotProgressBar progressBar;

    /**
     * The no-argument constructor uses mode 1, with which the ad is never shown.
     */
    public TopLosersFragment() {
        this.interstitialMode = 1;
    }

    public TopLosersFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }

    private void loadData() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new LoadLosersTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_detail, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);

        listView = (ListView) view.findViewById(R.id.listView1);
        progressBar = view.findViewById(R.id.dot_progress_bar);

        // First load; the dot progress bar stays visible until onPostExecute hides it.
        new LoadLosersTask().execute();

        // Each pull starts another load, and onPostExecute stops the spinner whether or not the
        // fetch succeeded.
        swipeRefresh.setOnRefreshListener(() -> loadData());

        return view;
    }

    public void onPause() {
        super.onPause();
        if (swipeRefresh != null) {
            // Stops the refresh spinner when the fragment pauses, so it is not left spinning while
            // a load is still running.
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    public void onStart() {
        super.onStart();

    }

    public void onStop() {
        super.onStop();
    }

    private class LoadLosersTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... urls) {

            String title = "";

            // The list is replaced before any check, so even an early return leaves the field
            // holding a new empty list.
            rows = new ArrayList<Map<String, String>>();

            try {
                // A detached fragment has no activity to read preferences from or to build the
                // adapter with, so the load ends here with an empty title.
                if (getActivity() == null || getActivity().getApplicationContext() == null) {
                    return title;
                }

                SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                String restoredText = pref.getString("TopLoser", null);
                String url = "https://finance.yahoo.com/losers";
                // Sent with a desktop browser user agent and a referrer; a connection failure, an
                // HTTP error status or the 30-second timeout throws IOException, which is logged
                // below, and rows keeps whatever was added before the failure.
                Document doc = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/113.0.0.0 Safari/537.36")
                        .referrer("http://www.google.com")
                        .timeout(30000) // 30 seconds
                        .get();

                title = doc.title();
                // Visits every body row of every table on the page; rows outside tbody are not
                // read.
                Elements tableRows = doc.select("table tbody tr");

                for (Element trElm : tableRows) {
                    Elements tdElm = trElm.select("td");
                    // The indexes below read up to cell 9, so any row with fewer than ten cells
                    // is skipped.
                    if (tdElm.size() < 10) continue;

                    try {
                        Map<String, String> dataMap = new HashMap<String, String>();

                        dataMap.put("Company", tdElm.get(0).text());
                        dataMap.put("Name", tdElm.get(1).text());

                        // The price column holds last price, change and percent change separated by spaces
                        String priceChangeValue = tdElm.get(3).text();
                        // Splitting on single spaces turns "47.50 -1.25 (-2.56%)" into LastPrice
                        // "47.50", Chg "-1.25" and PerChange "(-2.56%)"; any missing part becomes
                        // "N/A".
                        String[] priceChangeParts = priceChangeValue.split(" ");

                        dataMap.put("LastPrice", priceChangeParts.length > 0 ? priceChangeParts[0] : "N/A");
                        dataMap.put("Chg", priceChangeParts.length > 1 ? priceChangeParts[1] : "N/A");
                        dataMap.put("PerChange", priceChangeParts.length > 2 ? priceChangeParts[2] : "N/A");

                        // Cells 2, 4 and 5 are not read.
                        dataMap.put("Volume", tdElm.get(6).text());
                        dataMap.put("AvgVolume", tdElm.get(7).text());
                        dataMap.put("Market", tdElm.get(8).text());
                        dataMap.put("PERatio", tdElm.get(9).text());

                        rows.add(dataMap);
                    } catch (Exception e) {
                        // A failing row is logged and skipped so the rest of the table still
                        // loads.
                        Log.e("TitleTask", "Error parsing row: " + e.getMessage(), e);
                    }
                }

                if (getActivity() != null) {
                    // getActivity is checked again because the fragment can detach during the
                    // network call.
                    adapter = new QuoteAdapter(rows, getActivity(), false, interstitialMode);
                }
            } catch (IOException e) {
                Log.e("TitleTask", "IOException: " + e.getMessage(), e);
            }

            return title;
        }

        protected void onPostExecute(String title) {

            // When no adapter has been built, the list keeps whatever it showed before.
            if (adapter != null) listView.setAdapter(adapter);

            // Runs after every load, including failed or early-ended ones, so the spinner and
            // progress bar are cleared even when nothing was loaded.
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            // A new listener replaces the previous one after each load.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // The first child's top turns negative once the top row starts scrolling off;
                    // an empty list counts as 0.
                    int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                            0 : listView.getChildAt(0).getTop();
                    // Enabled only at the very top: firstVisibleItem 0 with a top of 0 allows pull
                    // to refresh, while a top of -20 disables it so the drag scrolls the list
                    // instead.
                    swipeRefresh.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));
                }
            });
        }
    }

}
