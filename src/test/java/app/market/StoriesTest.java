/*
 * Exercises the Stories tab, its news cards, card taps into ShowWebView and the drawer's Live web
 * item under Robolectric. showStories turns the tab on through remote config, builds MainActivity
 * and waits for the card list's adapter; card binds one position into a fresh holder; webViewUrl
 * starts ShowWebView with a given intent and reads the URL its WebView loaded. One test swaps
 * RetrofitClient's cached instance to force a failed load and clears it afterwards.
 */
package app.market;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dornetia.live.MainActivity;
import com.dornetia.live.R;
import com.dornetia.live.ShowWebView;
import com.dornetia.live.TestSupport;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import model.Article;
import network.RetrofitClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Stories tab's news cards, a card tap into ShowWebView, the drawer's Live web item. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    /**
     * Set by each test that builds MainActivity, so taps can be checked through the activities it
     * starts.
     */
    private MainActivity activity;

    @After
    public void defaultConfig() throws IOException {
        // Resets remote config after each test so the Stories tab switched on here does not carry
        // into later tests.
        TestSupport.activateRemoteConfig("");
    }

    private RecyclerView showStories() throws IOException {
        TestSupport.startServer();
        // With "topstories" on, Stories is the first page, as the assertion below checks before
        // index 0 is used.
        TestSupport.activateRemoteConfig("topstories=true\n");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Stories", pager.getAdapter().getPageTitle(0));
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView list = tab.findViewById(R.id.abcd);
        // Only the adapter's arrival is awaited; the spinner and refresh checks after it expect
        // both to be off by then.
        TestSupport.waitFor("stories", () -> list.getAdapter() != null);
        assertEquals(View.GONE, tab.findViewById(R.id.dot_progress_bar).getVisibility());
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        return list;
    }

    private static ArticleAdapter.NewsViewHolder card(RecyclerView list, int position) {
        ArticleAdapter adapter = (ArticleAdapter) list.getAdapter();
        // Creates and binds a holder directly, so any position can be checked without the list
        // having laid out that card.
        ArticleAdapter.NewsViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(ArticleAdapter.NewsViewHolder card, int id) {
        return ((TextView) card.itemView.findViewById(id)).getText().toString();
    }

    private static String webViewUrl(Intent intent) {
        ShowWebView screen = Robolectric.buildActivity(ShowWebView.class, intent).setup().get();
        // ShowWebView makes its WebView the whole content view, so it is the first child of the
        // content frame.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void storiesTabShowsOneCardPerArticleOfTheNewsFile() throws Exception {
        RecyclerView list = showStories();
        // Reads the news file under RetrofitClient's base URL, so the card count and texts are
        // compared against the raw JSON.
        JSONArray articles = new JSONObject(new String(new URL("https://www.stocks-app.example/dji-api.json")
                .openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("articles");
        assertEquals(articles.length(), list.getAdapter().getItemCount());
        for (int i = 0; i < articles.length(); i++) {
            ArticleAdapter.NewsViewHolder card = card(list, i);
            String sentiment = articles.getJSONObject(i).getString("sentiment");
            assertEquals(articles.getJSONObject(i).getString("title"), text(card, R.id.tv_card_main_title));
            assertEquals(articles.getJSONObject(i).getString("description"), text(card, R.id.tv_card_main_desc));
            assertEquals("Sentiment: " + sentiment, text(card, R.id.news_sentiment));
            // Expected colour: green for "Positive", red for "Negative" and black for any other
            // sentiment.
            int colour = sentiment.equals("Positive") ? Color.GREEN : sentiment.equals("Negative") ? Color.RED : Color.BLACK;
            assertEquals(colour, ((TextView) card.itemView.findViewById(R.id.news_sentiment)).getCurrentTextColor());
            assertEquals(articles.getJSONObject(i).getString("source"), text(card, R.id.news_source));
            // The age must be a count followed by m, h or d, or "just now"; trim allows spaces
            // around the text.
            assertTrue(text(card, R.id.news_date), text(card, R.id.news_date).trim().matches("\\d+[mhd] ago|just now"));
            assertEquals(R.drawable.placeholder, shadowOf(card.getImageView().getDrawable()).getCreatedFromResId());
        }
    }

    /** Dates are English whatever the device's locale; a date that does not parse leaves no age. */
    @Test
    public void aCardShowsItsArticlesAgeInAnyLocale() {
        Gson gson = new Gson();
        // Gson reads these unquoted names and single quotes leniently; the first date fits the
        // English pattern, the second does not.
        Article dated = gson.fromJson("{sentiment: 'Positive', date: 'Mon, 3 Jun 2024 14:05:00 +0000'}", Article.class);
        Article undated = gson.fromJson("{sentiment: 'Positive', date: '3 June 2024'}", Article.class);
        Locale locale = Locale.getDefault();
        // Under a French default the English day and month names would not parse unless the
        // adapter fixes its own locale.
        Locale.setDefault(Locale.FRANCE);
        try {
            ArticleAdapter adapter = new ArticleAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(dated, undated));
            ArticleAdapter.NewsViewHolder card = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(card, 0);
            // A date in 2024 is at least a day old when the test runs, so only the day form can
            // match.
            assertTrue(text(card, R.id.news_date), text(card, R.id.news_date).matches("\\d+d ago"));
            adapter.bindViewHolder(card, 1);
            assertEquals("", text(card, R.id.news_date));
        } finally {
            // Restores the default locale even when an assertion fails, so later tests run under
            // their usual locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aFailedNewsLoadStopsTheSpinners() throws Exception {
        // The cached instance is private, so reflection swaps in a copy of it that points at an
        // unknown host.
        Field client = RetrofitClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        // A host the hosts file does not know: the lookup fails at once, as it does offline.
        client.set(null, RetrofitClient.getClient().newBuilder().baseUrl("https://news.invalid/").build());
        try {
            TestSupport.activateRemoteConfig("topstories=true\n");
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View tab = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
            SwipeRefreshLayout refresh = tab.findViewById(R.id.swipe_refresh_layout);
            // Waits for the refresh spinner to stop, which the tab must do on failure too.
            TestSupport.waitFor("the failed load", () -> !refresh.isRefreshing());
            assertEquals(View.GONE, tab.findViewById(R.id.dot_progress_bar).getVisibility());
            // A failed load sets no adapter, so no cards are shown.
            assertNull(((RecyclerView) tab.findViewById(R.id.abcd)).getAdapter());
        } finally {
            // Clearing the field makes getClient build a fresh instance with its usual base URL on
            // its next call.
            client.set(null, null);
        }
    }

    @Test
    public void anArticleCardOpensItsUrlAndAVideoCardIgnoresTheTap() throws IOException {
        RecyclerView list = showStories();
        card(list, 0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowWebView.class.getName(), opened.getComponent().getClassName());
        // Card 0 is an "Article", so the tap starts ShowWebView, which loads the article's own
        // URL.
        assertEquals("https://finance.yahoo.com/news/dow-slips-as-bank-shares-weigh-1.html", webViewUrl(opened));

        card(list, 2).itemView.performClick();
        // Card 2 is expected to be another type, whose tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void liveWebDrawerItemOpensTheLiveMarketPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.liveWeb, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowWebView.class.getName(), opened.getComponent().getClassName());
        // The item passes no extras, so ShowWebView falls back to its live market page.
        assertNull(opened.getExtras());
        assertEquals("https://finance.yahoo.com/", webViewUrl(opened));
    }

    @Test
    public void timeAgoCountsDaysThenHoursThenMinutes() {
        ArticleAdapter adapter = new ArticleAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        // A fixed now keeps every age independent of the clock.
        Date now = new Date(1_800_000_000_000L);
        long minute = 60_000L;
        // 59 seconds is under a minute, so it reads "just now"; trim allows for spaces around it.
        assertEquals("just now", adapter.timeAgo(new Date(now.getTime() - 59_000L), now).trim());
        assertEquals("1m ago", adapter.timeAgo(new Date(now.getTime() - minute), now));
        assertEquals("59m ago", adapter.timeAgo(new Date(now.getTime() - 59 * minute), now));
        assertEquals("1h ago", adapter.timeAgo(new Date(now.getTime() - 60 * minute), now));
        // One minute short of 24 hours still counts in hours, as 23h.
        assertEquals("23h ago", adapter.timeAgo(new Date(now.getTime() - (24 * 60 - 1) * minute), now));
        assertEquals("1d ago", adapter.timeAgo(new Date(now.getTime() - 24 * 60 * minute), now));
        // Three days and 90 minutes rounds down to whole days, giving 3d rather than 4d.
        assertEquals("3d ago", adapter.timeAgo(new Date(now.getTime() - (3 * 24 * 60 + 90) * minute), now));
    }
}
