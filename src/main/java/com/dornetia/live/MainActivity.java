/*
 * Runs the main screen: a drawer and tabbed pager of market fragments, a symbol search bar, and
 * Facebook Audience Network banners and interstitials steered by Firebase Remote Config. onCreate
 * wires the views, counts launches, builds the tabs synchronously from whatever config is already
 * active, and starts an asynchronous fetch. The fetch callback runs the update check and then
 * applyRemoteConfig, which loads the ads. Drawer items map to tab indexes in the order setupPages
 * adds pages. Launch, back and drawer click counters persist in the activity's own preferences, so
 * rate prompts and interstitial pacing carry across launches.
 */
package com.dornetia.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dornetia.live.network.ConnectionReceiver;

import app.market.CommoditiesFragment;
import app.market.CryptoFragment;
import app.market.EtfListFragment;
import app.market.GainersListFragment;
import app.market.IndicesFragment;
import app.market.MoversFragment;
import app.market.Quote;
import app.market.TopLosersFragment;
import app.market.TopStoriesFragment;
import app.market.TrendingFragment;
import config.AdConfig;
import searchui.SymbolSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for drawer items, search suggestions and network changes. Those
 * callbacks therefore reach shared fields, such as the ad counters and interstitial instances,
 * directly.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ConnectionReceiver.ConnectionListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static int defaultLiveInterval = 5;
    public static int defaultBackInterval = 5;


    /**
     * RemoteConfig
     */
    private FirebaseRemoteConfig remoteConfig;

    /*
     * FBAds
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * There is one interstitial per trigger: the drawer live item, the drawer watchlist item and
     * the back press. Each stays null until applyRemoteConfig loads it, and every use checks for
     * null and for isAdLoaded before showing.
     */
    private InterstitialAd liveInterstitialAd = null;
    private InterstitialAd backInterstitialAd = null;
    private InterstitialAd watchlistInterstitialAd = null;
    private MenuItem searchMenuItem;
    RelativeLayout searchLayout;
    Toolbar toolbar;
    ImageView searchBackButton;
    ImageView clearSearchButton;
    SharedPreferences preferences;
    /**
     * Opened in onCreate and read once there for the saved watchlist quotes.
     */
    WatchlistDatabase watchlistStore;
    AdView bannerAdView;
    ArrayList<HashMap<String, String>> searchResults;
    AutoCompleteTextView searchEditText;

    /**
     * Read from the activity preferences key "Thanks". It is "0" when unset and "No" once the user
     * rates or declines, and "No" turns the rate prompt off for good.
     */
    public String thanksStatus;
    /**
     * Key "User" is "0" until the first Later click and "1" afterwards, so Later rewinds the
     * launch count only once.
     */
    public String userStatus;
    /**
     * Holds the launch count after onCreate stores it under "count_key". A value of exactly 15, or
     * any value from 35 up, triggers the rate prompt.
     */
    int visitCount = 0;
    /**
     * Click counters are restored from preferences in onCreate and saved after each counted click,
     * so ad pacing spans launches rather than restarting at 0.
     */
    int liveClickCount = 0;
    int backClickCount = 0;
    int watchlistClickCount = 0;

    /**
     * A counter must reach its value before an interstitial may replace the action. For example,
     * with live at 5 the fifth counted drawer click shows the ad if one is loaded.
     */
    int backAdFrequency = 3;
    int liveAdFrequency = 5;
    int watchlistAdFrequency = 5;

    /**
     * Equals the stored launch count plus one. On a first launch the key is missing and visitCount
     * is still 0, so it becomes 1.
     */
    int launchCount;

    /**
     * Compares two remote longs and shows the blocking update dialog only when "version" is
     * strictly greater than "preVersion". Keys missing from the config read as 0, so with neither
     * key set nothing is shown. Any exception is only printed.
     */
    private void checkForUpdate() {
        try {

            long currentAppVersionCode = remoteConfig.getLong("version");
            long prevAppVersionCode = remoteConfig.getLong("preVersion");
            Log.e("REMOTEDATA", "currentAppVersionCode :" + currentAppVersionCode + " : prevAppVersionCode " + prevAppVersionCode);
            if (currentAppVersionCode > prevAppVersionCode) {
                showUpdateDialog(MainActivity.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is scoped to this activity, so Tasks removes it if the activity stops before
     * the fetch finishes. Otherwise onRemoteConfigFetched runs on the main thread.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> onRemoteConfigFetched(task));
    }

    /**
     * Runs on both success and failure, so the update check and ad setup still use previously
     * activated or default values when the fetch fails. On success, getResult is true when newly
     * fetched values were activated.
     */
    private void onRemoteConfigFetched(Task<?> task) {
        if (task.isSuccessful()) {
            boolean updated = (Boolean) task.getResult();
            Log.d(TAG, "Config params updated: " + updated);
        } else {
            Log.d(TAG, "Config params updated Failed: ");
        }
        // Only AdConfig is updated here; the tab list built in onCreate is not rebuilt, so a
        // changed "topstories" value does not change the pages already shown.
        AdConfig.topStories = remoteConfig.getBoolean("topstories");
        Log.d("REMOTE_CONFIG", " TopStories: " + AdConfig.topStories + " : " + remoteConfig.getBoolean("topstories"));
        // The update check comes first, so its dialog can appear before the ads begin loading.
        checkForUpdate();
        applyRemoteConfig();

    }

    /*
     * Facebook Ads
     */
    private static final String BANNER_AD_PLACEMENT_ID = "YOUR_BANNER_PLACEMENT_ID";
    /**
     * All three interstitial constants hold the same string, and the rewarded video constant
     * shares it as well.
     */
    private static final String INTERSTIAL_WATCHLIST_PLACEMENT_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    private static final String INTERSTIAL_BACK_PLACEMENT_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String INTERSTIAL_LIVE_PLACEMENT_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    private static final String REWORDED_VIDEO_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    private int[] menuIcons = {
            R.drawable.ic_menu_share, R.drawable.ic_menu_gallery,
            R.drawable.ic_menu_camera, R.drawable.ic_menu_send
    };

    /**
     * Any touch on the showcase overlay closes it. Returning false leaves the touch event
     * unconsumed.
     */
    private static boolean onShowcaseMainTouch(Dialog dialog, View v, MotionEvent event) {
        dialog.dismiss();
        return false;
    }

    /**
     * Same behaviour as the main area: a touch on the right-hand image dismisses the overlay.
     */
    private static boolean onShowcaseRightTouch(Dialog dialog, View v, MotionEvent event) {
        dialog.dismiss();
        return false;
    }

    /**
     * Reverses onSearchMenuClick by hiding the search bar and bringing the toolbar back.
     */
    private void onSearchBackClick(View view) {
        searchLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the query but leaves the search bar open.
     */
    private void onClearSearchClick(View view) {
        searchEditText.setText("");
    }

    /**
     * Swaps the toolbar for the search bar and asks for the keyboard. Returning true consumes the
     * click, so onOptionsItemSelected is not called for this item.
     */
    private boolean onSearchMenuClick(MenuItem menuItem) {
        showSoftKeyboard(searchEditText);
        searchLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        return true;
    }

    /**
     * Stores "Thanks" = "No", the value both rate checks in onCreate test for, so the prompt never
     * appears again.
     */
    private void onNoThanksClicked(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("Thanks", "No").commit();
        Toast.makeText(MainActivity.this, "Please Support to developer.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Later takes effect only while "User" is "0": it rewinds the stored count to 6 and flips
     * "User" to "1". The next launch stores 7, so the prompt returns at 15 after nine more
     * launches. Later clicks after the first store nothing, so the prompt then waits for launch 35
     * and repeats on every launch after it.
     */
    private void onLaterClicked(DialogInterface dialog, int which) {
        userStatus = getPreferences(Context.MODE_PRIVATE).getString("User", "0");
        visitCount = 6;
        if (userStatus.equals("0")) {
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("count_key", visitCount).commit();
            editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putString("User", "1").commit();
        }
    }

    /**
     * Bound to the button labelled "Yes": closes the dialog and finishes this activity.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }

    /**
     * Bound to the button labelled "No": closes the dialog only, leaving the activity running.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Opens the store listing through the market scheme. If no app handles that scheme, it falls
     * back to the web listing; an ActivityNotFoundException from the fallback is not caught.
     */
    private void onUpdateClicked(DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * finishAffinity closes this activity together with the activities below it in the task that
     * share its affinity.
     */
    private void onUpdateDialogCancelled(DialogInterface dialog) {
        finishAffinity();
    }

    /**
     * Called through the listener registered in onResume; every change shows a long toast naming
     * the new state.
     */
    @Override
    public void onNetworkStatusChanged(boolean isConnected) {
        String message = !isConnected ? "Network Connection Lost!" : "Network Connection Up!";
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An open drawer is closed first, and only when the drawer is closed does the press go to the
     * back-ad counter. super.onBackPressed is never called, so back alone never finishes the
     * activity; only the exit dialog's "Yes" does.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = ((DrawerLayout) findViewById(R.id.drawer_layout));
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            showBackInterstitialOrExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Initializes the ad SDK before any AdView or InterstitialAd is created, which happens
        // later in the remote-config callback.
        AudienceNetworkAds.initialize(this);

        //remoteConfig configuration Start
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A 10-second minimum lets almost every launch fetch fresh values instead of reusing the
        // cache for the library's default 12 hours.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Must follow the assignment of remoteConfig, which setupPages also reads further down
        // this method.
        fetchRemoteConfig();
        // Overwrites the "MyPref" entries on every launch.
        saveDefaultPrefs();
        //remoteConfig configuration End

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        searchResults = new ArrayList<>();
        searchLayout = (RelativeLayout) findViewById(R.id.searchid);
        searchBackButton = (ImageView) findViewById(R.id.image_search_back);
        clearSearchButton = (ImageView) findViewById(R.id.clearSearch);
        watchlistStore = new WatchlistDatabase(this);
        // The increment is committed synchronously and read straight back, so visitCount ends up
        // equal to launchCount.
        launchCount = getPreferences(Context.MODE_PRIVATE).getInt("count_key", visitCount) + 1;
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("count_key", launchCount).commit();
        visitCount = getPreferences(Context.MODE_PRIVATE).getInt("count_key", visitCount);

        // The fields still hold 0 at this point, so any missing key restores its counter as 0.
        backClickCount = getPreferences(Context.MODE_PRIVATE).getInt("count_back_key", backClickCount);
        watchlistClickCount = getPreferences(Context.MODE_PRIVATE).getInt("count_watchlist_key", watchlistClickCount);
        liveClickCount = getPreferences(Context.MODE_PRIVATE).getInt("count_live_key", liveClickCount);

        thanksStatus = getPreferences(Context.MODE_PRIVATE).getString("Thanks", "0");
        // Only exactly the 15th launch prompts here. From 35 on, every launch prompts until
        // "Thanks" is "No". Both checks cannot fire on the same launch.
        if (visitCount == 15) {
            if (!thanksStatus.equals("No")) {
                showRateDialog();
            }
        }

        if (visitCount >= 35 && !thanksStatus.equals("No")) {
            showRateDialog();
        }


        // The showcase flag lives in the default shared preferences, a different file from the one
        // getPreferences uses above.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // A missing or empty "ShowCase" means the overlay was never shown. "y" is stored right
            // after show, so the overlay appears once per install even if it is dismissed
            // immediately.
            if (preferences.getString("ShowCase", "").equals("")) {
                // A full-screen translucent dialog with a transparent background, so the showcase
                // layout draws over the main screen.
                Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.mainpage_showcase);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View mainLayout = dialog.findViewById(R.id.mainlayout);
                ImageView showCaseright = (ImageView) dialog.findViewById(R.id.right);
                mainLayout.setOnTouchListener((View v, MotionEvent event) -> {
                    return onShowcaseMainTouch(dialog, v, event);
                });

                showCaseright.setOnTouchListener((View v, MotionEvent event) -> {
                    return onShowcaseRightTouch(dialog, v, event);
                });
                dialog.show();
                preferences.edit().putString("ShowCase", "y").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads every saved quote and collects each label at the same index as its quote.
        List<Quote> watchlistQuotes = watchlistStore.getWatchlist();
        int length = watchlistQuotes.size();
        String[] symbols = new String[length];
        String symbolString = null;
        for (int index = 0; index < length; ++index) {
            // Collect the symbols of the watchlist
            Quote quote = watchlistQuotes.get(index);
            String symbol = quote.getLabel();
            symbols[index] = symbol;
            symbolString = symbolString + "," + symbol;
        }

        // Set search listeners
        searchBackButton.setOnClickListener(view -> onSearchBackClick(view));

        // The adapter is created once, with the field's text as it stands at this point.
        searchEditText = (AutoCompleteTextView) findViewById(R.id.edit_text_search);
        searchEditText.setAdapter(new SymbolSearchAdapter(this, searchEditText.getText().toString()));
        // Suggestions start after one typed character.
        searchEditText.setThreshold(1);
        // Both listeners are this activity; only onItemClick acts on a choice.
        searchEditText.setOnItemSelectedListener(this);
        searchEditText.setOnItemClickListener(this);


        // The toggle ties the toolbar's navigation icon to the drawer's open and close events.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        // Run after registering the toggle so the icon matches the drawer's current state.
        toggle.syncState();
        clearSearchButton.setOnClickListener(view -> onClearSearchClick(view));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The pages must exist before setupWithViewPager, which takes each tab title from the
        // adapter's getPageTitle.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPages(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * The search click handler is attached here because the item only exists once the menu is
     * inflated; searchMenuItem stays null until then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setOnMenuItemClickListener(menuItem -> onSearchMenuClick(menuItem));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item's own click listener already returns true, so this branch only keeps the
        // id from reaching super.
        if (id == R.id.search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Destroys every ad object this activity created and nulls each field, before super.onDestroy
     * runs.
     */
    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            // Every banner loadBannerAd added to the container is released, not just the newest.
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
            // Each child is cast to AdView, so banner_container must hold only the banners that
            // loadBannerAd adds.
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                ((AdView) adContainer.getChildAt(i)).destroy();
            }
            bannerAdView = null;
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (liveInterstitialAd != null) {
            liveInterstitialAd.destroy();
            liveInterstitialAd = null;
        }
        if (watchlistInterstitialAd != null) {
            watchlistInterstitialAd.destroy();
            watchlistInterstitialAd = null;
        }
        if (backInterstitialAd != null) {
            backInterstitialAd.destroy();
            backInterstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Each suggestion must read "A:B - text", with a ':' before the first " - ". Otherwise
        // index 1 below is out of bounds. For "AAPL:NMS - Apple", USLiveWeb is "AAPL" and
        // Symbol is "NMS".
        String selectedItem = (String) adapterView.getItemAtPosition(position);
        String[] symbolDescription = selectedItem.split(" - ");
        String[] symbolSplit = symbolDescription[0].split(":");
        String ticker = symbolSplit[0];
        String exchange = symbolSplit[1];
        // "IndicesName" is always "Search" for results opened from the search bar.
        Intent intent = new Intent(MainActivity.this, GraphPage.class);
        intent.putExtra("Symbol", exchange);
        intent.putExtra("USLiveWeb", ticker);
        intent.putExtra("IndicesName", "Search");
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.e("MENU", "id: " + id);

        // These page indexes follow the order setupPages adds pages in when the Stories page is
        // present; without it every page sits one lower. Keep the two in step when pages are
        // added or reordered.
        int shift = viewPager.getAdapter().getPageTitle(0).equals("Stories") ? 0 : 1;
        // Worked example: with Stories absent, shift is 1, page 0 is Indices, and R.id.indices
        // selects 1 - 1 = 0. R.id.topstories still selects page 0 in either layout.
        if (id == R.id.topstories) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.indices) {
            viewPager.setCurrentItem(1 - shift);
        } else if (id == R.id.movers) {
            viewPager.setCurrentItem(2 - shift);
        } else if (id == R.id.trending) {
            viewPager.setCurrentItem(3 - shift);
        } else if (id == R.id.gainner) {
            viewPager.setCurrentItem(4 - shift);
        } else if (id == R.id.looser) {
            viewPager.setCurrentItem(5 - shift);
        } else if (id == R.id.Crypto) {
            viewPager.setCurrentItem(6 - shift);
        } else if (id == R.id.liveWeb) {
            // The click is counted first, so with frequency 5 the fifth click shows a loaded ad
            // instead of opening ShowWebView. Dismissing the ad opens ShowWebView through the
            // listener in loadLiveInterstitial. With no ad loaded, the count keeps rising past 5,
            // and the next click that finds an ad ready shows it.
            liveClickCount++;
            if (liveInterstitialAd != null && liveInterstitialAd.isAdLoaded() && liveClickCount >= liveAdFrequency) {
                liveClickCount = 0;
                liveInterstitialAd.show();
            } else {
                Intent i = new Intent(MainActivity.this, ShowWebView.class);
                startActivity(i);
            }
            // Saved on every click, including the reset to 0, so the cycle continues on the next
            // launch.
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("count_live_key", liveClickCount).commit();

        } else if (id == R.id.watchlist) {
            // Same pacing as the live item; dismissing this ad opens Watchlist through the
            // listener in loadWatchlistInterstitial.
            watchlistClickCount++;
            if (watchlistInterstitialAd != null && watchlistInterstitialAd.isAdLoaded() && watchlistClickCount >= watchlistAdFrequency) {
                watchlistClickCount = 0;
                watchlistInterstitialAd.show();
            } else {
                startActivity(new Intent(this, Watchlist.class));
            }
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("count_watchlist_key", watchlistClickCount).commit();

        } else if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "Hi, I am using this app to track USA Stocks Market.You should download it too. http://stocks-app.example/download");
            startActivity(Intent.createChooser(share, "Share Via"));
        } else if (id == R.id.nav_send) {
            try {
                // Opens the store listing through the market scheme, with the web listing as the
                // fallback, exactly as onUpdateClicked does.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.app_policy) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("https://www.stocks-app.example/privacy-policy/"));
            startActivity(viewIntent);
        }

        // Every item, including ids not matched above, closes the drawer and reports the selection
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for onNetworkStatusChanged again on every resume.
        AnalyticsApplication.getInstance().setConnectionListener(this);
    }

    /**
     * Rate Now and No Thanks both store "Thanks" = "No"; Later defers through onLaterClicked.
     */
    public void showRateDialog() {
        new AlertDialog.Builder(MainActivity.this).setTitle("Please Rate " + getString(R.string.app_name) + " \uD83D\uDE0A").setMessage("Please take a moment & rate us 5 stars on app store if you enjoy using this app").setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rate Now stores "Thanks" before calling startActivity, so the prompt stays off
                // even when no store app opens. A missing market handler is only printed.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent gotoPlayIntent = new Intent(Intent.ACTION_VIEW, uri);
                SharedPreferences.Editor editor = MainActivity.this.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putString("Thanks", "No").commit();
                Toast.makeText(MainActivity.this, "Rate us 5 stars on app store if you enjoy using this app", Toast.LENGTH_SHORT).show();
                try {
                    startActivity(gotoPlayIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("No Thanks", (dialog, which) -> onNoThanksClicked(dialog, which)).setNeutralButton("Later", (dialog, which) -> onLaterClicked(dialog, which)).create().show();
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view accepts focus. SHOW_IMPLICIT makes this an
        // implicit request rather than a forced one.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showUpdateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update Required");
        builder.setMessage("A new version of the app is available. Please update to continue using the app.");
        // Not cancelable, so back presses and taps outside leave the dialog open.
        builder.setCancelable(false);
        // Update opens the store as described in onUpdateClicked; AlertDialog buttons also dismiss
        // the dialog when clicked.
        builder.setPositiveButton("Update", (dialogInterface, i) -> onUpdateClicked(dialogInterface, i));
        builder.setOnCancelListener(dialogInterface -> onUpdateDialogCancelled(dialogInterface));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A new dialog is built on each back press that does not show an ad. The negative button
     * carries the "Yes" label and finishes the activity; the positive one carries "No".
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher_new);
        builder.setMessage("Do you want to exit?");

        // Set the alert dialog yes button click listener.
        builder.setNegativeButton("Yes", (dialogInterface, i) -> onExitConfirmed(dialogInterface, i));


        // Set the alert dialog no button click listener.
        builder.setPositiveButton("No", (dialogInterface, i) -> onExitCancelled(dialogInterface, i));

        // Without a neutral button, the only exits from the dialog are the two buttons, back, or
        // an outside tap.
        AlertDialog dialog = builder.create();

        // Display the alert dialog on interface.
        dialog.show();

    }

    /**
     * The ad condition uses the count before this press is added. With frequency 3 and a loaded
     * ad, presses that see 0, 1 and 2 open the exit dialog, and the press that sees 3 shows the ad
     * and resets the count to 0. The back ad's dismiss listener only logs, so the activity stays
     * open after the ad.
     */
    public void showBackInterstitialOrExit() {
        // Show the ad
        boolean isInterstitialAdsValue = backInterstitialAd != null && backInterstitialAd.isAdLoaded() && backClickCount >= backAdFrequency;
        backClickCount++;
        Log.d("showInterstitialFB: ", "isInterstitialAdsValue : " + isInterstitialAdsValue + " :: " + AdConfig.backpress + " :: " + backClickCount + ":: " + (backInterstitialAd != null && backInterstitialAd.isAdLoaded()));
        // Any nonzero AdConfig.backpress always leads to the exit dialog, whatever the counter
        // says.
        if (AdConfig.backpress == 0 && isInterstitialAdsValue) {//SHOW BACK ADS
            backClickCount = 0;
            backInterstitialAd.show();
        } else {//Show exit dialog
            showExitDialog();
        }
        // Saved on every press so the three-dialogs-then-ad cycle continues across launches.
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("count_back_key", backClickCount).commit();
    }

    private void loadLiveInterstitial() {
        loadRewardedVideo();
        // Any earlier live interstitial is destroyed before the replacement is created, so only
        // one instance is held at a time.
        if (liveInterstitialAd != null) {
            liveInterstitialAd.destroy();
            liveInterstitialAd = null;
        }
        // The rewarded video is reloaded first, so each call here also replaces the rewarded ad.
        liveInterstitialAd = new InterstitialAd(this, INTERSTIAL_LIVE_PLACEMENT_ID);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("FBAds", "MainActivity Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("FBAds", "MainActivity Interstitial ad dismissed.");
                // Dismissal finishes the drawer click the ad replaced by opening the live web
                // page.
                Intent i = new Intent(MainActivity.this, ShowWebView.class);
                startActivity(i);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("FBAds", "MainActivity Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FBAds", "MainActivity Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("FBAds", "MainActivity Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("FBAds", "MainActivity Interstitial ad impression logged!");
            }
        };

        // Loading is asynchronous: isAdLoaded stays false until the SDK calls onAdLoaded, and
        // until then the drawer handler opens ShowWebView directly.
        liveInterstitialAd.loadAd(
                liveInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Follows the same pattern as loadLiveInterstitial, but nothing runs on dismissal, so the user
     * stays on the main screen.
     */
    private void loadBackInterstitial() {
        if (backInterstitialAd != null) {
            backInterstitialAd.destroy();
            backInterstitialAd = null;
        }
        backInterstitialAd = new InterstitialAd(this, INTERSTIAL_BACK_PLACEMENT_ID);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("FBAds", "MainActivity Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("FBAds", "MainActivity Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("FBAds", "MainActivity Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FBAds", "MainActivity Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("FBAds", "MainActivity Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("FBAds", "MainActivity Interstitial ad impression logged!");
            }
        };

        backInterstitialAd.loadAd(
                backInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Follows the same pattern as loadLiveInterstitial; dismissal opens Watchlist instead.
     */
    private void loadWatchlistInterstitial() {
        if (watchlistInterstitialAd != null) {
            watchlistInterstitialAd.destroy();
            watchlistInterstitialAd = null;
        }
        watchlistInterstitialAd = new InterstitialAd(this, INTERSTIAL_WATCHLIST_PLACEMENT_ID);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("FBAds", "MainActivity Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("FBAds", "MainActivity Interstitial ad dismissed.");
                // Finishes the watchlist click the ad replaced.
                Intent i = new Intent(MainActivity.this, Watchlist.class);
                startActivity(i);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("FBAds", "MainActivity Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("FBAds", "MainActivity Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("FBAds", "MainActivity Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("FBAds", "MainActivity Interstitial ad impression logged!");
            }
        };

        watchlistInterstitialAd.loadAd(
                watchlistInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Copies five ad switches from remote config into AdConfig, then loads ads from them. The
     * banner and nativeBanner switches each add a banner when 0 or outside 1..3, and nativeAd adds
     * one when 0. Up to three banners can therefore stack in banner_container; for example,
     * banner=0, native=0 and native_banner=5 load three.
     */
    private void applyRemoteConfig() {
        AdConfig.banner = remoteConfig.getLong("banner");
        AdConfig.interstitial = remoteConfig.getLong("interstitial");
        AdConfig.nativeAd = remoteConfig.getLong("native");
        AdConfig.nativeBanner = remoteConfig.getLong("native_banner");
        AdConfig.medium = remoteConfig.getLong("medium");


        /* BANNER BLOCK */
        if (AdConfig.banner == 0L) {
            // Integration problems are reported through the ad error callback instead of stopping
            // the app.
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            // Only logs whether the SDK treats this device as a test device.
            if (AdSettings.isTestMode(MainActivity.this)) {
                Log.d("MainActivity", "isTestMode true");
            }
            loadBannerAd();
        } else if (AdConfig.banner == 1L || AdConfig.banner == 2L || AdConfig.banner == 3L) {
            // values 1 to 3 load no Facebook banner
        } else {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            loadBannerAd();
        }

        // Interstitials are skipped only when AdConfig.backpress is nonzero and interstitial is 1,
        // 2 or 3; otherwise all three load. In this file AdConfig.backpress is assigned only in
        // setupPages.
        if (AdConfig.backpress != 0) {
            if (AdConfig.interstitial == 1L || AdConfig.interstitial == 2L || AdConfig.interstitial == 3L) {
                // values 1 to 3 load no Facebook interstitials
            } else {
                loadLiveInterstitial();
                loadWatchlistInterstitial();
                loadBackInterstitial();
            }
        } else {
            loadLiveInterstitial();
            loadWatchlistInterstitial();
            loadBackInterstitial();
        }
        // A nativeAd value of 0 adds a further banner on top of any added by the banner block.
        if (AdConfig.nativeAd == 0L) {
            loadBannerAd();
        } else if (AdConfig.nativeAd >= 1L) {
            // native ads are not loaded here
        }
        // Checked independently, so this can add a third banner in the same call.
        if (AdConfig.nativeBanner == 0L) {
            loadBannerAd();
        } else if (AdConfig.nativeBanner == 1L || AdConfig.nativeBanner == 2L || AdConfig.nativeBanner == 3L) {
            // values 1 to 3 load no Facebook banner
        } else {
            loadBannerAd();
        }
        if (AdConfig.medium != 0L) {
            // medium rectangle ads are not loaded here
        }
        Log.d(TAG, "CONFIG_BANNER: " + AdConfig.banner);
        Log.d(TAG, "CONFIG_INTERSTIAL: " + AdConfig.interstitial);
        Log.d(TAG, "CONFIG_NATIVE_VALUE: " + AdConfig.nativeAd);
        Log.d(TAG, "CONFIG_NATIVE_BANNER_VALUE: " + AdConfig.nativeBanner);
        Log.d(TAG, "CONFIG_MEDIUM_VALUE: " + AdConfig.medium);


    }

    /**
     * Each call creates a new AdView and appends it to banner_container; the field keeps only the
     * newest one, and onDestroy releases every one in the container.
     */
    private void loadBannerAd() {
        // The field is overwritten on each call, and the earlier banner stays in the container.
        bannerAdView = new AdView(this, BANNER_AD_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(bannerAdView);

        // Create an ad listener to get notified when the ad is loaded.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("FBAds", "MainActivity BannerAds onError.");

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.e("FBAds", "MainActivity BannerAds onAdLoaded.");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("FBAds", "MainActivity BannerAds onAdClicked.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("FBAds", "MainActivity BannerAds onLoggingImpression.");
            }
        };

        // Request an ad
        bannerAdView.loadAd(
                bannerAdView.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    /**
     * Destroys any previous rewarded video before creating and loading a new one; its listener
     * only logs each event.
     */
    private void loadRewardedVideo() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        // Create the reward video ad
        rewardedVideoAd = new RewardedVideoAd(this, REWORDED_VIDEO_ID);
        RewardedVideoAdListener listener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Rewarded video completed!");
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Rewarded video ad closed!");
            }
        };


        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }


    /**
     * Writes six fixed string values to the "MyPref" file on every launch, replacing whatever was
     * stored there; commit writes synchronously.
     */
    private void saveDefaultPrefs() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("MostActive", "7");
        Ed.putString("CryptoCurrency", "4");
        Ed.putString("TopLoser", "7");
        Ed.putString("TopGainer", "7");
        Ed.putString("ETF", "60");
        Ed.putString("TRENDING", "54");
        Ed.commit();
    }

    /**
     * Builds the tab list from the remote booleans active when it runs. Stories leads when
     * "topstories" is true, Indices through Crypto always follow in a fixed order, and Commodity
     * then ETF are appended when their flags are set. The adapter is attached only after all pages
     * are added.
     */
    private void setupPages(ViewPager viewPager) {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        try {
            if (remoteConfig != null) {
                boolean topStories = remoteConfig.getBoolean("topstories");
                boolean indices = remoteConfig.getBoolean("indices");
                boolean movers = remoteConfig.getBoolean("movers");
                boolean trending = remoteConfig.getBoolean("trending");
                boolean gainer = remoteConfig.getBoolean("gainer");
                boolean looser = remoteConfig.getBoolean("loser");
                boolean crypto = remoteConfig.getBoolean("crypto");
                boolean etf = remoteConfig.getBoolean("etf");
                boolean commodity = remoteConfig.getBoolean("commodity");

                // AdConfig.backpress read here is the value that showBackInterstitialOrExit and
                // applyRemoteConfig later test.
                AdConfig.interstitial = remoteConfig.getLong("interstitial");
                AdConfig.backpress = remoteConfig.getLong("backpress");

                // Each fragment receives the AdConfig.interstitial value read just above; the long
                // is passed by value, so later changes to AdConfig do not reach pages already
                // built.
                if (topStories)
                    tabPagerAdapter.addFragment(new TopStoriesFragment(AdConfig.interstitial), "Stories");
                tabPagerAdapter.addFragment(new IndicesFragment(AdConfig.interstitial), "Indices");
                tabPagerAdapter.addFragment(new MoversFragment(AdConfig.interstitial), "Movers");
                tabPagerAdapter.addFragment(new TrendingFragment(AdConfig.interstitial), "Trending");
                tabPagerAdapter.addFragment(new GainersListFragment(AdConfig.interstitial), "Gainer");
                tabPagerAdapter.addFragment(new TopLosersFragment(AdConfig.interstitial), "Loser");
                tabPagerAdapter.addFragment(new CryptoFragment(AdConfig.interstitial), "Crypto");
                if (commodity)
                    tabPagerAdapter.addFragment(new CommoditiesFragment(AdConfig.interstitial), "Commodity");
                if (etf)
                    tabPagerAdapter.addFragment(new EtfListFragment(AdConfig.interstitial), "ETF");
            } else {
                tabPagerAdapter.addFragment(new IndicesFragment(AdConfig.interstitial), "Indices");
                tabPagerAdapter.addFragment(new MoversFragment(AdConfig.interstitial), "Movers");
                tabPagerAdapter.addFragment(new TrendingFragment(AdConfig.interstitial), "Trending");
                tabPagerAdapter.addFragment(new GainersListFragment(AdConfig.interstitial), "Gainer");
                tabPagerAdapter.addFragment(new TopLosersFragment(AdConfig.interstitial), "Loser");
                tabPagerAdapter.addFragment(new CryptoFragment(AdConfig.interstitial), "Crypto");
            }
        } catch (Exception e) {
            // Any exception falls back to the six fixed pages without Stories. Pages added before
            // the exception stay in the adapter, and these six are appended after them.
            tabPagerAdapter.addFragment(new IndicesFragment(AdConfig.interstitial), "Indices");
            tabPagerAdapter.addFragment(new MoversFragment(AdConfig.interstitial), "Movers");
            tabPagerAdapter.addFragment(new TrendingFragment(AdConfig.interstitial), "Trending");
            tabPagerAdapter.addFragment(new GainersListFragment(AdConfig.interstitial), "Gainer");
            tabPagerAdapter.addFragment(new TopLosersFragment(AdConfig.interstitial), "Loser");
            tabPagerAdapter.addFragment(new CryptoFragment(AdConfig.interstitial), "Crypto");
        }
        viewPager.setAdapter(tabPagerAdapter);
    }

    /**
     * Holds pages in two parallel lists that addFragment keeps the same length, so index i in one
     * always matches index i in the other. Fragments are created up front and getItem returns
     * those same instances.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page count
        @Override
        public int getCount() {
            return fragments.size();
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside the added pages throws IndexOutOfBoundsException from the list.
            return pageTitles.get(position);
        }

        // page fragment
        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        /**
         * All pages are meant to be added before the adapter is set on the pager; no change
         * notification is sent here.
         */
        public void addFragment(Fragment fragment, String pageTitle) {
            fragments.add(fragment);
            pageTitles.add(pageTitle);
        }
    }
}
