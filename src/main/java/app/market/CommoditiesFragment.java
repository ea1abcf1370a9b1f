/*
 * Shows commodity quotes scraped from the HTML table of a finance web page. Creating the view or
 * pulling to refresh starts a CommoditiesTask. Its doInBackground downloads and parses the page
 * off the main thread, and its onPostExecute installs the result on the list. The two halves share
 * the fragment's quotes and adapter fields: the background half fills quotes with one string map
 * per table row and wraps the list in a QuoteAdapter, and the main-thread half reads adapter. The
 * views must be found in onCreateView before any task finishes, because onPostExecute uses them
 * directly.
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

public class CommoditiesFragment extends Fragment {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by an empty list at the start of every run, then filled row by row on the
     * background thread.
     */
    List<Map<String, String>> quotes;
    /**
     * Replaced only when a run parses the page while an activity is attached, so after a failed
     * download it still holds the adapter from an earlier run, or null if there is none.
     */
    ListAdapter adapter;
    /**
     * Passed unchanged to each QuoteAdapter this fragment builds.
     */
    private long interstitialMode = 1L;

    DotProgressBar progressBar;
    public CommoditiesFragment() {
    }
    /**
     * Recreation by the framework uses the no-argument constructor, so
     * interstitialMode falls back to 1.
     */
    public CommoditiesFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }
    private void loadCommodities(){

        // A new task instance is needed because an AsyncTask can be executed only once.
        new CommoditiesFragment.CommoditiesTask().execute();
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
        // Tasks started with execute() run one at a time on AsyncTask's default serial executor,
        // so a pull during a load runs after that load ends.
        refreshLayout.setOnRefreshListener(this::loadCommodities);
        new CommoditiesFragment.CommoditiesTask().execute();
        return v;
    }
    @Override

    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    private class CommoditiesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String title = "";
            quotes = new ArrayList<>();
            try {
                String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/113.0.0.0 Safari/537.36";
                String referrer = "http://www.google.com";


                // The fragment can be detached before the background thread gets here. Then the
                // run returns an empty title, leaves quotes empty and does not touch adapter.
                if (getActivity() == null || getActivity().getApplicationContext() ==null) return title;

                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                String restoredText = prefs.getString("Commodity", null);

                // A network failure, a timeout after 30000 ms (30 s), or an HTTP error status
                // makes get() throw an IOException, which the outer catch handles.
                Document doc = Jsoup.connect("https://finance.yahoo.com/commodities")
                        .userAgent(userAgent)
                        .referrer(referrer)
                        .timeout(30000)
                        .get();

                if (doc == null) return title;
                title = doc.title();

                // Selects the body rows of every table on the page, in document order.
                Elements rows = doc.select("table tbody tr");
                for (Element row : rows) {
                    Elements cells = row.select("td");
                    // Rows with fewer than ten cells are skipped, which keeps get(0) to get(9)
                    // below in range.
                    if (cells.size() < 10) continue;
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Company", cells.get(0).text());
                        map.put("Name", cells.get(1).text());
                        // The text is split on single spaces. For example, "80.1 +0.5 +0.63%"
                        // gives three fields. An empty cell gives one empty string, so LastPrice
                        // becomes "" while Chg and PerChange become "N/A".
                        String[] parts = cells.get(3).text().split(" ");
                        map.put("LastPrice", parts.length > 0 ? parts[0] : "N/A");
                        map.put("Chg", parts.length > 1 ? parts[1] : "N/A");
                        map.put("PerChange", parts.length > 2 ? parts[2] : "N/A");

                        // Cells 2, 4 and 5 are not read.
                        map.put("Volume", cells.get(6).text());
                        map.put("AvgVolume", cells.get(7).text());
                        map.put("Market", cells.get(8).text());
                        map.put("PERatio", cells.get(9).text());


                        quotes.add(map);
                    } catch (Exception parseEx) {
                        // Only the failing row is dropped; the loop goes on with the next one.
                        Log.e("CommoditiesParse", "Error parsing row: " + parseEx.getMessage(), parseEx);
                    }
                }


                // Checked again because the activity can go away during the download.
                if (getActivity() != null) {
                    adapter = new QuoteAdapter(quotes, getActivity(), false, interstitialMode);
                }
            } catch (IOException e) {
                // The exception comes from the download, before any row is parsed, so quotes stays
                // empty and adapter keeps its earlier value.
                Log.e("CommoditiesTask", "IOException: " + e.getMessage(), e);
            }

            return title;
        }
        @Override
        protected void onPostExecute(String title) {


            // A null adapter here means no run has built one yet, and the list keeps whatever it
            // showed.
            if (adapter != null) {
                listView.setAdapter(adapter);
            }

            // The indicators stop whether the load succeeded or not.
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
                    // Pull-to-refresh is on only when row 0 sits fully at the top. If row 0 is
                    // scrolled 5 px up, getTop() is -5 and the gesture scrolls the list instead.
                    // With no children the position counts as 0, so refresh stays enabled.
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }

    }

}
