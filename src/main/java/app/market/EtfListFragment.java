/*
 * Downloads a web page of exchange-traded funds with Jsoup on a background AsyncTask. It turns
 * each table body row into a map of named string fields and hands the list to QuoteAdapter for a
 * ListView. A load starts when the view is created and again on each pull to refresh.
 * onPostExecute then runs on the UI thread, installs the adapter, stops the refresh spinner and
 * hides the dot progress bar. The rows and adapter fields are written by the background thread and
 * read by the UI thread once the task finishes.
 */
package app.market;

import android.content.Context;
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
 * Loads ETF table rows in the background and shows them in a ListView inside a swipe-to-refresh
 * layout. interstitialMode is handed unchanged to QuoteAdapter.
 */
public class EtfListFragment extends Fragment{
    /**
     * Replaced only by a run that fetched the page while the fragment was attached. After a failed
     * run, onPostExecute installs the previous adapter again, and it stays null if no run has
     * succeeded.
     */
    ListAdapter adapter;
    /**
     * Replaced with a new list at the start of every run, so each refresh rebuilds the rows rather
     * than appending to them.
     */
    List<Map<String,String>> rows;

    DotProgressBar progressBar;
    ListView listView;
    private long interstitialMode;


    /**
     * Fragments recreated by the system go through this no-arg constructor, so a restored instance
     * gets interstitialMode 1 whatever the other constructor was given.
     */
    public EtfListFragment(){
        interstitialMode = 1;
    }
    public EtfListFragment(long interstitialMode){
        this.interstitialMode = interstitialMode;
    }

    SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_detail, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);
        rows = new ArrayList<Map<String, String>>();
        listView = (ListView) view.findViewById(R.id.listView1);
        progressBar = (DotProgressBar) view.findViewById(R.id.dot_progress_bar);
        // The first load starts as soon as the view exists, and each pull starts a fresh task.
        // AsyncTask.execute runs tasks one at a time, so a pull during a load waits for that load
        // to finish.
        new EtfLoadTask().execute();
        refreshLayout.setOnRefreshListener(() -> new EtfLoadTask().execute());
        return  view;
    }

    private class EtfLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            rows = new ArrayList<>();
            String title = "";
            try {
                // Returns an empty title if the fragment is not attached; onPostExecute still runs
                // and clears the spinner.
                if (getActivity() == null || getActivity().getApplicationContext() == null) {
                    return title;
                }
                getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("ETF", null);



                // Waits up to 30,000 ms on the request. A timeout or any other network failure
                // throws IOException, which is caught below.
                Document doc = Jsoup.connect("https://finance.yahoo.com/etfs")
                        .userAgent("Mozilla/5.0")
                        .referrer("http://www.google.com")
                        .timeout(30000)
                        .get();
                if (doc != null) {
                    title = doc.title();
                    // Takes every row of every table body on the page, in document order.
                    Elements rowElements = doc.select("table tbody tr");
                    for (Element row : rowElements) {
                        Elements td = row.select("td");
                        // Rows with fewer than 10 cells are skipped, which keeps td.get(9) below in
                        // range.
                        if (td.size() < 10) continue;

                        // A failure on one row is logged, and only that row is dropped.
                        try {
                            Map<String, String> rowHashMap = new HashMap<>();
                            rowHashMap.put("Company", td.get(0).text());
                            rowHashMap.put("Name", td.get(1).text());
                            // The text of cell 3 is split on single spaces into LastPrice, Chg and
                            // PerChange, in that order. "12.34 +0.56 +4.75%" gives 12.34, +0.56
                            // and +4.75%, and any missing piece becomes "N/A".
                            String[] parts = td.get(3).text().split(" ");

                            rowHashMap.put("LastPrice", parts.length > 0 ? parts[0] : "N/A");
                            rowHashMap.put("Chg", parts.length > 1 ? parts[1] : "N/A");
                            rowHashMap.put("PerChange", parts.length > 2 ? parts[2] : "N/A");
                            rowHashMap.put("Volume", td.get(6).text());
                            rowHashMap.put("AvgVolume", td.get(7).text());



                            rowHashMap.put("Market", td.get(8).text());

                            rowHashMap.put("PERatio", td.get(9).text());



                            rows.add(rowHashMap);
                        } catch (Exception ex) {
                            Log.e("ETFParse", "Error parsing ETF row: " + ex.getMessage(), ex);
                        }


                    }

                    // The adapter is built on the background thread, and only while an activity
                    // exists to pass to QuoteAdapter.
                    if (getActivity() != null) {
                        adapter = new QuoteAdapter(rows, getActivity(), true,interstitialMode);
                    }
                }

            } catch (IOException e) {
                Log.e("ETFTask", "IOException: " + e.getMessage(), e);
            }
            return title;
        }

        /**
         * Always stops the refresh indicator and hides the progress bar, whether or not the run
         * produced an adapter.
         */
        @Override
        protected void onPostExecute(String title) {
            if (adapter != null) listView.setAdapter(adapter);

            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // Each run's listener replaces the previous one. Pull to refresh is enabled only when
            // the list sits at its very top: the first visible item is 0 and it is not scrolled
            // above the list's edge. An empty list counts as at the top.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
                @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int top = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                    refreshLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
                }
            });
        }
    }
    @Override
    public void onPause() {
        // Stops the spinner so that a paused fragment does not keep showing a refresh in progress.
        super.onPause();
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

    int counter=0;
    private final int limit = 100;
    public int position=0;
    Handler handler=new Handler();
    int timeoutMs=10000;
}
