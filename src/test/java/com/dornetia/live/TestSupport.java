package com.dornetia.live;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, waiting for background loads, remote config values. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds; background tasks post their results there. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A quote row's change text, colour bar and arrow show a rise or a fall in this colour. */
    public static void assertQuoteStyle(View row, String colour, int arrow) {
        TextView diff = row.findViewById(R.id.price_diff);
        assertEquals(Color.parseColor(colour), diff.getCurrentTextColor());
        assertEquals(Color.parseColor(colour), ((ColorDrawable) row.findViewById(R.id.colorbg).getBackground()).getColor());
        assertEquals(arrow, shadowOf(diff.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /** Waits for the search field's suggestions and picks this one from its drop-down list. */
    public static void pick(AutoCompleteTextView field, String suggestion) {
        waitFor("suggestions", () -> field.getAdapter().getCount() > 0);
        // Robolectric keeps the window's visibility GONE, so the field does not open its list itself.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        int i = 0;
        while (!field.getAdapter().getItem(i).equals(suggestion)) {
            i++;
        }
        shadowOf(getApplication()).getLatestListPopupWindow().performItemClick(i);
    }

    /**
     * Makes these properties the active remote config, as a fetch in an earlier launch would; an
     * empty text brings the defaults back.
     */
    public static void activateRemoteConfig(String properties) throws IOException {
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), properties);
        System.setProperty("remoteconfig.file", file.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("remoteconfig.file");
    }
}
