/*
 * Shows news articles in a RecyclerView, fetched as a NewsResponse through a Retrofit API
 * interface. loadNews turns on the refresh indicator, configures an OkHttp client builder and
 * enqueues an asynchronous getNews call. The callback replaces articles and sets a new
 * ArticleAdapter when the body has articles, and stops the indicators on failure. onCreateView
 * must assign recyclerView, refreshLayout and progressBar before calling loadNews, because
 * loadNews and its callbacks use them directly.
 */
package app.market;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.dornetia.live.AnalyticsApplication;
import com.dornetia.live.R;
import com.dornetia.live.api.ApiInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.Article;
import model.NewsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import network.RetrofitClient;
import interceptor.RequestInterceptor;
import interceptor.ResponseInterceptor;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopStoriesFragment extends Fragment {
    private RequestQueue requestQueue;
    /**
     * Replaced by the list from each successful response that carries articles.
     */
    public List<Article> articles = new ArrayList<>();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DotProgressBar progressBar;
    private long interstitialMode = 1L;

    public TopStoriesFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so interstitialMode
     * falls back to 1.
     */
    public TopStoriesFragment(long interstitialMode) {
        this.interstitialMode = interstitialMode;
    }

    private void reload() {
        loadNews();
    }


    public final void loadNews() {
        // Shows the spinner even though onCreateView leaves the layout disabled for pulls.
        refreshLayout.setRefreshing(true);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs request and response lines, headers and bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // A network interceptor sees each request as sent on the wire. An application interceptor
        // runs once per call, before caching and redirects.
        clientBuilder.addNetworkInterceptor(new ResponseInterceptor());
        clientBuilder.addInterceptor(new RequestInterceptor());
        //----------------------------------------------Add Cache-----------------------------------------------------------
        Context context = AnalyticsApplication.getInstance();
        // 10 * 1024 * 1024 = 10,485,760 bytes of cache in a "ResponsesCache" folder under the app
        // cache directory. With a null context the File has no parent, so the path is just the
        // relative name.
        Cache cache = new Cache(new File(context != null ? context.getCacheDir() : null, "ResponsesCache"), 10 * 1024 * 1024);
        clientBuilder.cache(cache);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(loggingInterceptor);

        ApiInterface api = RetrofitClient.getClient().create(ApiInterface.class);
        // request() only builds the request, so this logs the URL without sending anything; the
        // call that is sent is created on the next line.
        Log.e("TOPSTORIES", api.getNews("dji-api.json").request().url().toString());

        api.getNews("dji-api.json").enqueue(new Callback<NewsResponse>(){

            @Override
            public void onResponse(@NotNull Call<NewsResponse> call, @NotNull Response<NewsResponse> response) {
                Log.e("TOPSTORIES", "onResponse ");
                // Retrofit delivers this on the main thread, so views can be touched here. The
                // refresh indicator and progress bar stop when articles arrive; on any other
                // response they keep showing.
                if (response.isSuccessful()) {
                    if (response.body().getArticles() != null) {

                        articles = response.body().getArticles();
                        // With no activity attached the adapter is null, and setAdapter(null)
                        // empties the list.
                        ArticleAdapter adapter = getActivity() != null ? new ArticleAdapter(getActivity(), articles) : null;
                        recyclerView.setAdapter(adapter);
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                // A network error or an unreadable body stops the indicators; the list stays as
                // it was.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.indices_detail, container, false);
        // A new Volley queue is made for each view creation.
        requestQueue = Volley.newRequestQueue(getActivity());
        recyclerView = v.findViewById(R.id.abcd);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it skips
        // relayout for them.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        // While the layout stays disabled, a pull does not trigger reload; only the spinner from
        // loadNews is shown.
        refreshLayout.setEnabled(false);
        progressBar = v.findViewById(R.id.dot_progress_bar);
        loadNews();
        // Registered after the first load starts; reload just calls loadNews again.
        refreshLayout.setOnRefreshListener(this::reload);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Each view creation makes its own queue, so each one is stopped with its view.
        requestQueue.stop();
        super.onDestroyView();
    }

}
