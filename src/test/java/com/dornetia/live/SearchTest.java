/*
 * Drives the toolbar search of MainActivity and GraphPage against the server that TestSupport
 * starts before each test. The search helper opens the search bar through the toolbar menu, checks
 * that the toolbar hides and the bar shows, then types the text. TestSupport.pick then waits for
 * suggestions and clicks one. Each test then checks what the activity started: the picked symbol's
 * extras, GraphPage finishing itself, or nothing at all when no suggestion matches.
 */
package com.dornetia.live;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Symbol search from the toolbar of MainActivity and GraphPage. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** Opens the search bar from the toolbar's search item and types the text. */
    private static AutoCompleteTextView search(Activity activity, String text) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item may not exist right after setup; waitFor keeps running the main looper
        // until findItem returns it.
        TestSupport.waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.search) != null);
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchid).getVisibility());
        AutoCompleteTextView field = activity.findViewById(R.id.edit_text_search);
        field.setText(text);
        return field;
    }

    @Test
    public void mainScreenSearchOpensThePickedQuote() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView field = search(activity, "app");
        // A suggestion reads "symbol:exchange - name". Here "AAPL:NMS - Apple Inc." becomes the
        // extras USLiveWeb "AAPL" and Symbol "NMS", as the asserts below check.
        TestSupport.pick(field, "AAPL:NMS - Apple Inc.");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("AAPL", opened.getStringExtra("USLiveWeb"));
        assertEquals("NMS", opened.getStringExtra("Symbol"));

        // Clear only empties the text and leaves the bar open; the back arrow then closes the bar
        // and brings the toolbar back.
        activity.findViewById(R.id.clearSearch).performClick();
        assertEquals("", field.getText().toString());
        activity.findViewById(R.id.image_search_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchid).getVisibility());
    }

    @Test
    public void quoteScreenSearchReplacesItselfWithThePickedQuote() {
        // These are the extras a GraphPage is opened with, so the page can set up before the
        // search starts.
        Intent intent = new Intent().putExtra("USLiveWeb", "AAPL").putExtra("LastPrice", "189.84").putExtra("PerChange", "+1.07%");
        GraphPage page = Robolectric.buildActivity(GraphPage.class, intent).setup().get();
        TestSupport.pick(search(page, "micro"), "MSFT:NMS - Microsoft Corporation");

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(GraphPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("MSFT", opened.getStringExtra("USLiveWeb"));
        // The page finishes itself, so the new quote replaces it rather than stacking on top of
        // it.
        assertTrue(page.isFinishing());
    }

    @Test
    public void textThatMatchesNothingShowsNoSuggestions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView field = activity.findViewById(R.id.edit_text_search);
        AtomicBoolean answered = new AtomicBoolean();
        // A count of zero looks the same before and after the search answers. An invalidation is
        // taken as the sign that the answer has come back empty.
        field.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                answered.set(true);
            }
        });
        search(activity, "qqzzxx");
        TestSupport.waitFor("the empty answer", answered::get);
        assertEquals(0, field.getAdapter().getCount());
        // Null means no activity was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
