/*
 * Fetches the trending tickers page with a browser user agent and a 30-second timeout. Each table
 * row with ten or more cells becomes a string map, and the list is wrapped in a QuoteAdapter.
 * TrendingTask's background half writes the quotes and adapter fields; its main-thread half sets
 * the adapter on the list, stops the indicators and ties the pull gesture to the list's scroll
 * position. onPause stops any running refresh animation, so it is not left spinning when the
 * fragment returns.
 */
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
 * Scrapes the trending tickers page each time the view is created and on pull-to-refresh, and lists
 * one map per table row.
 */
public class TrendingFragment extends Fragment {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by a new list at the start of each download; the list assigned in onCreateView is
     * replaced by the first run that reaches the download.
     */
    List<Map<String, String>> quotes;
    /**
     * Written on the background thread and read in onPostExecute. It keeps the last built adapter
     * when a later run fails.
     */
    ListAdapter adapter;
    DotProgressBar progressBar;
    /**
     * Passed unchanged to every QuoteAdapter built here.
     */
    private long interstitialMode = 1L;
    public TrendingFragment() {
    }
    /**
     * The framework recreates fragments through the no-argument constructor, so interstitialMode
     * falls back to 1.
     */
    public TrendingFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.list_detail, container, false);
        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);
        listView = v.findViewById(R.id.listView1);
        progressBar = v.findViewById(R.id.dot_progress_bar);
        // The first load starts as soon as the views are found; onPostExecute relies on listView,
        // refreshLayout and progressBar already being set.
        new TrendingFragment.TrendingTask().execute();
        // Each pull builds a new task because an AsyncTask runs only once. Runs queue on
        // AsyncTask's default serial executor.
        refreshLayout.setOnRefreshListener(() -> new TrendingFragment.TrendingTask().execute());
        quotes = new ArrayList<>();
        return v;
    }
    @Override
    public void onPause() {
        super.onPause();
        // refreshLayout is null if the view was never created.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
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

    private class TrendingTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String title = "";
            try {
                // A detached fragment has no activity; the run then returns an empty title and
                // leaves quotes and adapter as they were.
                if (getActivity() == null || getActivity().getApplicationContext() == null) return title;

                SharedPreferences prefs = getActivity().getApplicationContext()
                        .getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                String restoredText = prefs.getString("TRENDING", null);

                String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36";
                String referrer = "http://www.google.com";

                // Network failure, a 30000 ms timeout or an HTTP error status throws an
                // IOException, handled by the outer catch.
                Document doc = Jsoup.connect("https://finance.yahoo.com/trending-tickers")
                        .userAgent(userAgent)
                        .referrer(referrer)
                        .timeout(30000)
                        .get();

                Elements rows = doc.select("table tbody tr");
                // A new list for each run, so rows from an earlier run are not kept and the shown
                // adapter keeps its own rows while a pull reloads.
                quotes = new ArrayList<>();

                for (Element row : rows) {
                    Elements cells = row.select("td");
                    // Rows with fewer than ten cells are skipped, which keeps get(0) to get(9)
                    // in range.
                    if (cells.size() < 10) continue;

                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Company", cells.get(0).text());
                        map.put("Name", cells.get(1).text());

                        // The cell text is split on single spaces. "1.2 +0.1 +9%" fills all three
                        // fields. With two spaces, "1.2  +0.1" gives "1.2", "" and "+0.1", so Chg
                        // becomes empty. An empty cell gives one empty part, so LastPrice is ""
                        // and the other two are "N/A".
                        String[] qinfo = cells.get(3).text().split(" ");
                        map.put("LastPrice", qinfo.length > 0 ? qinfo[0] : "N/A");
                        map.put("Chg", qinfo.length > 1 ? qinfo[1] : "N/A");
                        map.put("PerChange", qinfo.length > 2 ? qinfo[2] : "N/A");

                        // Cells 2, 4 and 5 are skipped.
                        map.put("Volume", cells.get(6).text());
                        map.put("AvgVolume", cells.get(7).text());
                        map.put("Market", cells.get(8).text());
                        map.put("PERatio", cells.get(9).text());

                        quotes.add(map);
                    } catch (Exception parseEx) {
                        // Only this row is lost; the loop continues.
                        Log.e("TrendingStocks", "Error parsing row: " + parseEx.getMessage(), parseEx);
                    }
                }

                // Checked again because the activity can detach during the download.
                if (getActivity() != null) {
                    adapter = new QuoteAdapter(quotes, getActivity(), false, interstitialMode);
                }
            } catch (IOException e) {
                // The exception comes from the download, so the new quotes list is never created
                // and adapter keeps its earlier value.
                Log.e("TrendingStocks", "IOException during trending fetch: " + e.getMessage(), e);
            }
            return title;
        }

        @Override
        protected void onPostExecute(String title) {
            // Nothing is set when the fragment is detached or no run has built an adapter yet; the
            // list keeps its current rows.
            if (getActivity() != null && adapter != null) {
                listView.setAdapter(adapter);
            }

            // The indicators stop on success and failure alike.
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // Each finished run replaces the previous scroll listener.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    // Refresh is enabled only when item 0 is first and its top is not above the
                    // list edge. A top of -5 px disables it, so the swipe scrolls the list. An
                    // empty list counts as 0 and stays enabled.
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }

    }

}
