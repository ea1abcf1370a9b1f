// Stand-in for Facebook Audience Network's InterstitialAd. A load posts onError ("No fill") and the ad
// stays unloaded, unless AudienceNetworkAds.setFillForTests(true): then the load posts onAdLoaded and
// show() posts onInterstitialDisplayed then onInterstitialDismissed. A destroyed ad reports nothing more.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public AdLoadConfig<InterstitialAdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<InterstitialAdListener> config) {
        listener = config.listener;
        loaded = false;
        AudienceNetworkAds.answerLoad(this, listener, () -> destroyed, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /** Returns false, and reports nothing, when no ad is loaded. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        AudienceNetworkAds.post(() -> {
            if (!destroyed && listener != null) {
                listener.onInterstitialDisplayed(this);
            }
        });
        AudienceNetworkAds.post(() -> {
            if (!destroyed && listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
