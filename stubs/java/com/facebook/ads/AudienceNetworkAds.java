// Stand-in for Facebook Audience Network's AudienceNetworkAds: SDK initialisation (nothing to do here)
// and the one test switch of this stand-in. No ad service is rebuilt: by default every load answers
// "no fill"; setFillForTests(true) makes later loads succeed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class AudienceNetworkAds {
    static final String NO_FILL_MESSAGE = "No fill";

    private static volatile boolean fillForTests;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    /**
     * Test switch: true makes every later load report onAdLoaded (and isAdLoaded true); false, the
     * default, makes loads report onError with a "No fill" AdError.
     */
    public static void setFillForTests(boolean fill) {
        fillForTests = fill;
    }

    /**
     * Posts the answer to a load: with fill, onFill runs and then onAdLoaded; without, onError
     * "No fill". An ad destroyed before the answer runs hears nothing.
     */
    static void answerLoad(Ad ad, AdListener listener, BooleanSupplier destroyed, Runnable onFill) {
        final boolean fill = fillForTests;
        post(() -> {
            if (destroyed.getAsBoolean()) {
                return;
            }
            if (fill) {
                onFill.run();
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            } else if (listener != null) {
                listener.onError(ad, new AdError(NO_FILL_MESSAGE));
            }
        });
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
