/*
 * Receives the interstitial callbacks for the ad that NewsItem5ClickListener starts loading. Once
 * the ad reports loaded, it is shown through GraphPage's interstitialAd field; every other
 * callback only logs.
 */
package com.dornetia.live;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class NewsItem5AdListener implements InterstitialAdListener {
    /**
     * Back-reference used only to reach GraphPage and its interstitialAd field.
     */
    final NewsItem5ClickListener clickListener;

    NewsItem5AdListener(NewsItem5ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * On a failed load nothing is shown, and the news screen already opened by the tap is
     * unaffected.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.e("FBAds", "Interstitial ad failed to load: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d("FBAds", "Interstitial ad is loaded and ready to be displayed!");
        // Show the ad


        if (clickListener.graphPage.interstitialAd.isAdLoaded()) {
            // The check and the show go through the activity field, not the callback's Ad. If a
            // later tap has replaced that field, both apply to the newer ad.
            clickListener.graphPage.interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

        // Ad clicked callback
        Log.d("FBAds", "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        Log.d("FBAds", "Interstitial ad impression logged!");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial displayed callback
        Log.e("FBAds", "Interstitial ad displayed.");
    }
    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
        Log.e("FBAds", "Interstitial ad dismissed.");
    }

}
