/*
 * Robolectric tests of MainActivity covering remote config tabs and ads, the update and rate
 * prompts, the drawer, back handling, interstitials and network toasts. The server starts before
 * each test, and afterwards ad fill is switched off and an empty config is activated, so what one
 * test sets does not leak into the next. launch() sets the activity up and idles the main looper
 * so posted work has run. launchFetching also points the remoteconfig.file property at a temporary
 * file for that one launch. Several tests depend on counters in the activity's preferences, which
 * survive across launches within a test, notably count_key for launches and count_back_key for
 * back presses.
 */
package com.dornetia.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: remote config, launch prompts, drawer, back, ad cadence and network toasts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Used for package manager and connectivity shadows and for sending broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @After
    public void defaults() throws IOException {
        // Runs after every test, even a failed one, so ad fill and config return to their
        // defaults.
        AudienceNetworkAds.setFillForTests(false);
        TestSupport.activateRemoteConfig("");
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialogs, config callbacks and drawer actions are handed to the main looper; without
        // idling, the asserts would run before them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Launches with this text as the remote config file that the launch's own fetch reads. */
    private static MainActivity launchFetching(String properties) throws IOException {
        // The file is deleted when the JVM exits.
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), properties);
        System.setProperty("remoteconfig.file", file.getPath());
        try {
            return launch();
        } finally {
            // Cleared in finally, so later launches in the same test run without a config file
            // even if this launch throws.
            System.clearProperty("remoteconfig.file");
        }
    }

    private static List<String> titles(MainActivity activity) {
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i).toString());
        }
        return titles;
    }

    private static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide to its end, frame by frame. */
    private static DrawerLayout settled(DrawerLayout drawer) {
        // Sixty 20 ms steps advance the clock 1.2 s. Each computeScroll moves the drawer's slide
        // one frame, which lets isDrawerOpen report the final state.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer;
    }

    /** Dialog buttons hand their click to the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One child in banner_container per loaded banner.
     */
    private static int banners(MainActivity activity) {
        return ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount();
    }

    private static void handleWebLinks() {
        // Registers an activity for the store's web-page intent. Once checkActivities(true) is on,
        // starting an intent that nothing resolves throws instead of being recorded.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dornetia.live")), browser);
    }

    @Test
    public void tabsFollowTheConfigActiveAtLaunch() throws IOException {
        // The config is activated before launch, because tabs follow the config that is active
        // when the screen is built. Stories goes first, and Commodity and ETF follow Crypto.
        TestSupport.activateRemoteConfig("topstories=true\ncommodity=true\netf=true\n");
        assertEquals(Arrays.asList("Stories", "Indices", "Movers", "Trending", "Gainer", "Loser", "Crypto", "Commodity", "ETF"),
                titles(launch()));
    }

    @Test
    public void theFetchedConfigDecidesWhichAdsLoad() throws IOException {
        // With fill on, each banner the config allows gets added to banner_container.
        AudienceNetworkAds.setFillForTests(true);
        // without a config file the fetch fails, and the defaults (banner, native and
        // native_banner 0) each load a banner; closing the screen releases all three
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = controller.get().findViewById(R.id.banner_container);
        assertEquals(3, banners(controller.get()));
        controller.destroy();
        for (int i = 0; i < 3; i++) {
            // Destroying the activity must collapse all three banners to zero measured height.
            container.getChildAt(i).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(0, container.getChildAt(i).getMeasuredHeight());
        }

        // 1 to 3 load none, and with backpress set no interstitial loads: the fifth Live web
        // click opens the page at once
        String none = "banner=2\nnative=1\nnative_banner=3\ninterstitial=2\nbackpress=1\n";
        // The same text is activated and fetched, so this launch sees it from either source.
        TestSupport.activateRemoteConfig(none);
        MainActivity activity = launchFetching(none);
        assertEquals(0, banners(activity));
        // With no interstitial loaded, all five clicks start ShowWebView at once, including the
        // fifth, which would otherwise wait for an ad.
        for (int click = 1; click <= 5; click++) {
            select(activity, R.id.liveWeb);
            assertEquals(ShowWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aNewerVersionAsksForAnUpdateThatCannotBeCancelled() throws IOException {
        // With this version pair the launch shows the update prompt.
        MainActivity activity = launchFetching("version=3\npreVersion=2\n");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Required", shadowOf(update).getTitle().toString());
        // The prompt cannot be cancelled, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(update).isCancelable());

        shadowOf(app).checkActivities(true);
        handleWebLinks();
        // The positive button opens the store's web page for this package.
        press(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.dornetia.live",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theRateDialogComesOnTheFifteenthLaunchAndFromTheThirtyFifthAndTheShowcaseOnlyFirst() {
        // Launch 1 shows only the showcase. Launches 2 to 14 add no dialog, and launch 15 shows
        // the rate alert. Launch 16 shows no new alert. After count_key is set to 34, launches 35
        // and 36 each show a new alert.
        MainActivity first = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Dialog showcase = ShadowDialog.getLatestDialog();
        for (int launch = 2; launch <= 14; launch++) {
            launch();
        }
        assertSame(showcase, ShadowDialog.getLatestDialog());
        launch();
        AlertDialog fifteenth = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fifteenth.isShowing());
        launch();
        assertSame(fifteenth, ShadowAlertDialog.getLatestAlertDialog());

        first.getPreferences(Context.MODE_PRIVATE).edit().putInt("count_key", 34).commit();
        launch();
        AlertDialog thirtyFifth = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(fifteenth, thirtyFifth);
        launch();
        assertNotSame(thirtyFifth, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theRateDialogButtons() {
        MainActivity first = launch();
        android.content.SharedPreferences prefs = first.getPreferences(Context.MODE_PRIVATE);

        // Setting count_key to 14 makes the next launch the fifteenth, so the rate alert shows.
        // The same neutral press gives 6 the first time and 15 the second, so the first press also
        // leaves other stored state that changes the second.
        prefs.edit().putInt("count_key", 14).commit();
        launch();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(6, prefs.getInt("count_key", 0));
        prefs.edit().putInt("count_key", 14).commit();
        launch();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(15, prefs.getInt("count_key", 0));

        prefs.edit().putInt("count_key", 14).commit();
        MainActivity rated = launch();
        // The positive button stores "No" under Thanks and opens the market link for this package.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No", prefs.getString("Thanks", ""));
        assertEquals("market://details?id=com.dornetia.live", shadowOf(rated).getNextStartedActivity().getDataString());

        // With Thanks at "0" and count_key at 40, the alert shows. The negative button stores
        // "No", and after that no new alert appears on the next launch.
        prefs.edit().putString("Thanks", "0").putInt("count_key", 40).commit();
        launch();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        press(asked, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No", prefs.getString("Thanks", ""));
        launch();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerItemsSwitchTabsOpenScreensAndLinksAndCloseTheDrawer() throws IOException {
        TestSupport.activateRemoteConfig("topstories=true\ncommodity=true\netf=true\n");
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With Stories enabled, these seven items map to pager indexes 0 to 6. The loop runs from
        // the last item down, so every selection moves the pager, starting from page 0. Each item
        // is selected with the drawer opened without animation, and the drawer must have closed
        // once its slide has settled.
        int[] pages = {R.id.topstories, R.id.indices, R.id.movers, R.id.trending, R.id.gainner, R.id.looser, R.id.Crypto};
        for (int index = pages.length - 1; index >= 0; index--) {
            drawer.openDrawer(Gravity.START, false);
            select(activity, pages[index]);
            assertEquals(index, pager.getCurrentItem());
            assertFalse(settled(drawer).isDrawerOpen(Gravity.START));
        }

        // The other items start activities instead of switching pages: the watchlist screen, a
        // share chooser whose inner intent's text holds the download link, the market page, and
        // the privacy page.
        select(activity, R.id.watchlist);
        assertEquals(Watchlist.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://stocks-app.example/download"));
        select(activity, R.id.nav_send);
        assertEquals("market://details?id=com.dornetia.live", shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.app_policy);
        assertEquals("https://www.stocks-app.example/privacy-policy/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerElseAsksBeforeExiting() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // A back press while the drawer is open only closes it and shows no exit prompt.
        activity.onBackPressed();
        assertFalse(settled(drawer).isDrawerOpen(Gravity.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        // In the exit prompt the negative button is the one that finishes the activity.
        press(exit, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAdsTheBackInterstitialShowsAfterThreeCountedPressesEvenAcrossLaunches() {
        AudienceNetworkAds.setFillForTests(true);
        MainActivity activity = launch();
        // The first three presses each show the exit prompt and are counted in count_back_key.
        for (int press = 1; press <= 3; press++) {
            activity.onBackPressed();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        MainActivity again = launch();
        // The count is kept across launches, so the first press after relaunching shows no exit
        // prompt and does not finish. count_back_key is then back at 0.
        again.onBackPressed();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(again.isFinishing());
        assertEquals(0, again.getPreferences(Context.MODE_PRIVATE).getInt("count_back_key", -1));
    }

    @Test
    public void withAdsTheFifthLiveWebOrWatchlistClickShowsTheInterstitialFirst() {
        AudienceNetworkAds.setFillForTests(true);
        MainActivity activity = launch();
        int[] items = {R.id.liveWeb, R.id.watchlist};
        Class<?>[] screens = {ShowWebView.class, Watchlist.class};
        for (int i = 0; i < items.length; i++) {
            // The first four clicks on an item start its screen at once.
            for (int click = 1; click <= 4; click++) {
                select(activity, items[i]);
                assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void connectivityBroadcastsShowNetworkToasts() {
        launch();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity broadcasts are handled on the main looper. A null active network gives the
        // lost toast, and a connected Wi-Fi network gives the up toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network Connection Lost!", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network Connection Up!", ShadowToast.getTextOfLatestToast());
    }
}
