/*
 * Shows world index quotes scraped from the HTML table of a finance web page. The view's creation
 * and each pull start a new IndicesTask. Its background half downloads the page with Jsoup's
 * default request settings, builds one string map per table row with ten or more cells, and wraps
 * the list in a QuoteAdapter. Its main-thread half installs that adapter, stops the indicators and
 * ties the pull gesture to the scroll position. The quotes and adapter fields are shared between
 * the two halves.
 */
package app.market;

import android.content.Context;
import android.content.SharedPreferences;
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

public class IndicesFragment extends Fragment {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    List<Map<String, String>> quotes;
    ListAdapter adapter;
    /**
     * Passed unchanged to each QuoteAdapter this fragment builds.
     */
    private long interstitialMode =1L;

    DotProgressBar progressBar;

    public IndicesFragment() {
    }
    /**
     * Recreation by the framework uses the no-argument constructor, so
     * interstitialMode falls back to 1.
     */
    public IndicesFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }
    private void loadIndices(){

        // A fresh instance is needed because an AsyncTask can be executed only once.
        new IndicesFragment.IndicesTask().execute();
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
        // A pull during a running load queues behind it on AsyncTask's default serial executor.
        refreshLayout.setOnRefreshListener(this::loadIndices);
        new IndicesFragment.IndicesTask().execute();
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

    private class IndicesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String title = "";
            try {
                quotes = new ArrayList<>();
                // When the fragment is detached, the whole download is skipped and an empty title
                // is returned.
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    SharedPreferences prefs = getActivity().getApplicationContext()
                            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    String restoredText = prefs.getString("USIndices", null);

                    // No user agent or timeout is set here, so Jsoup's defaults apply. An error
                    // status or network failure throws an IOException.
                    Document doc = Jsoup.connect("https://finance.yahoo.com/world-indices").get();
                    Elements rows = doc.select("table tbody tr");
                    title = doc.title();

                    for (Element row : rows) {
                        Elements cells = row.select("td");
                        // The size check keeps get(0) to get(9) in range. There is no per-row
                        // catch, unlike the other scrapers.
                        if (cells.size() < 10) continue;

                        HashMap<String, String> map = new HashMap<>();
                        map.put("Company", cells.get(0).text());
                        map.put("Name", cells.get(1).text());

                        String[] parts = cells.get(3).text().split(" ");
                        // The price, change and percent are split only when there are exactly
                        // three space-separated parts. For example, "5000.5 +10.2 +0.20%" splits
                        // into three fields. With "5000.5" or four parts, the whole text goes to
                        // LastPrice and the change fields are empty strings rather than "N/A".
                        if (parts.length == 3) {
                            map.put("LastPrice", parts[0]);
                            map.put("Chg", parts[1]);
                            map.put("PerChange", parts[2]);
                        } else {
                            map.put("LastPrice", cells.get(3).text());
                            map.put("Chg", "");
                            map.put("PerChange", "");
                        }

                        // Cells 2, 4 and 5 are not read.
                        map.put("Volume", cells.get(6).text());
                        map.put("AvgVolume", cells.get(7).text());
                        map.put("Market", cells.get(8).text());
                        map.put("PERatio", cells.get(9).text());

                        quotes.add(map);
                    }

                    if (getActivity() != null) {
                        // Passes true where the other scraped lists pass false.
                        adapter = new QuoteAdapter(quotes, getActivity(), true, interstitialMode);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The failure text goes only to the return value; adapter is left as it was.
                title = "Error loading data";
            }
            return title;
        }

        @Override
        protected void onPostExecute(String title) {
            // Set without a null check. Before any successful run adapter is null and the list
            // stays empty; after a failed reload the adapter from the last good run is set again.
            listView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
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
                    // Refresh is enabled only while item 0 is first and its top is at or below the
                    // list's top edge. A top of -5 px disables it, so the swipe scrolls the list
                    // instead.
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }

    }

}
