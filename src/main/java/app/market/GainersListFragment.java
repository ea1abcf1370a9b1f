/*
 * Fetches a stock table page with Jsoup in a background AsyncTask. Each table body row with at
 * least ten cells becomes a map with the keys Company, Name, LastPrice, Chg, PerChange, Volume,
 * AvgVolume, Market and PERatio, and the rows reach a ListView through QuoteAdapter with its third
 * argument false. onCreateView starts the first load, and reload starts another on each pull to
 * refresh. onPostExecute, on the UI thread, installs the adapter and stops both progress
 * indicators. items and adapter are filled on the background thread and read on the UI thread
 * after the task ends.
 */
package app.market;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class GainersListFragment extends Fragment{

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    /**
     * A new list is created at the start of every run, so a refresh never appends to the old rows.
     */
    List<Map<String, String>> items;
    DotProgressBar progressBar;

    /**
     * Holds the adapter from the last run that completed while attached; it stays null until one
     * does.
     */
    ListAdapter adapter;
    private long interstitialMode;

    /**
     * Fragments recreated by the system use this constructor, so a restored instance gets
     * interstitialMode 1.
     */
    public  GainersListFragment(){
        interstitialMode = 1;
    }
    public  GainersListFragment(long interstitialMode){
        this.interstitialMode = interstitialMode;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_detail, container, false);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.backgroundDivider, R.color.backgroundColorPress);

        listView = (ListView) view.findViewById(R.id.listView1);
        progressBar = (DotProgressBar) view.findViewById(R.id.dot_progress_bar);

        // Loads immediately, while the dot progress bar shows until the first run finishes.
        new GainersLoadTask().execute();
        // Each pull goes through reload. Because AsyncTask.execute runs tasks one after another, a
        // pull during a load is queued behind it.
        refreshLayout.setOnRefreshListener(() -> reload());

        return  view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    private class GainersLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids){
            items = new ArrayList<>();
            String title="";

            try {
                // When detached, the run ends with an empty title, and onPostExecute still stops
                // the indicators.
                if (getActivity() == null || getActivity().getApplicationContext() == null) {
                    return title;
                }
                getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("TopGainer", null);

                // Sends a full desktop browser user agent and waits at most 30 seconds. Failures
                // surface as IOException.
                Document doc= Jsoup.connect("https://finance.yahoo.com/gainers")
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36")
                        .referrer("http://www.google.com")
                        .timeout(30000)
                        .get();

                // Selects every row inside any table body, in page order.
                Elements rowElements = doc.select("table tbody tr");

                title = doc.title();
                for (Element row : rowElements) {
                    Elements td = row.select("td");
                    // Rows with fewer than 10 cells are skipped, which keeps td.get(9) in range.
                    if (td.size() < 10) continue;

                    // A row that throws while being read is logged and left out; the other rows
                    // still load.
                    try {
                        Map<String, String> item = new HashMap<>();
                        item.put("Company", td.get(0).text());
                        item.put("Name", td.get(1).text());


                        // Cell 3's text is split on single spaces. "5.10 +1.20 +30.77%" gives
                        // LastPrice 5.10, Chg +1.20 and PerChange +30.77%, and a shorter split
                        // fills the rest with "N/A".
                        String[] parts = td.get(3).text().split(" ");

                        item.put("LastPrice", parts.length > 0 ? parts[0] : "N/A");
                        item.put("Chg", parts.length > 1 ? parts[1] : "N/A");
                        item.put("PerChange", parts.length > 2 ? parts[2] : "N/A");
                        item.put("Volume", td.get(6).text());
                        item.put("AvgVolume", td.get(7).text());

                        item.put("Market", td.get(8).text());
                        item.put("PERatio", td.get(9).text());
                        items.add(item);
                    } catch (Exception e) {
                        Log.e("MyTask", "Error parsing row: " + e.getMessage(), e);
                    }

                }

                // QuoteAdapter needs the activity, so the adapter is created only when one is
                // attached.
                if (getActivity() != null) {
                    adapter = new QuoteAdapter(items,getActivity(),false,interstitialMode);
                }

            } catch (IOException e) {
                // A network failure leaves adapter as it was, so the previous list stays on
                // screen.
                Log.e("MyTask", "IOException: " + e.getMessage(), e);
            }

            return title;
        }

        @Override
        protected void onPostExecute(String title) {
            // Runs on the UI thread. It skips setAdapter only when no run has produced an adapter
            // yet.
            if(adapter != null){
                listView.setAdapter(adapter);
            }

            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The top edge of the first visible child, or 0 when the list shows no
                    // children.
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();

                    // Pulling to refresh works only with the first item fully at the top, so a
                    // pull while scrolled down just scrolls the list.
                    refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                }
            });
        }
    }

    /**
     * Starts a new load that rebuilds items and the adapter from scratch.
     */
    private void reload(){
        new GainersLoadTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a running refresh indicator so it is not left spinning while the fragment is
        // paused.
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

}
