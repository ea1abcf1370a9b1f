/*
 * Launches MainActivity with its default remote config and idles the main looper so that work
 * posted during launch has run. It then checks the six default tab titles in order. Finally it
 * hands the drawer's gainner item straight to onNavigationItemSelected, without a tap, and checks
 * that the pager moved to the Gainer page.
 */
package com.dornetia.live;

import android.view.MenuItem;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheSixFixedTabsAndTheDrawerSelectsAPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before the adapter is read.
        shadowOf(activity.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        PagerAdapter pages = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Indices", "Movers", "Trending", "Gainer", "Loser", "Crypto"), titles);

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        MenuItem gainer = drawer.getMenu().findItem(R.id.gainner);
        // Calls the listener directly, so only the item-to-page mapping is exercised.
        activity.onNavigationItemSelected(gainer);
        assertEquals("Gainer", pages.getPageTitle(pager.getCurrentItem()));
    }
}
