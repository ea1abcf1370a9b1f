// Stand-in for Facebook Audience Network's RewardedVideoAd, as far as the app uses it: a load posts
// onError ("No fill"), or onAdLoaded once AudienceNetworkAds.setFillForTests(true); a destroyed ad
// reports nothing more. The app never shows one.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public AdLoadConfig<RewardedVideoAdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<RewardedVideoAdListener> config) {
        AudienceNetworkAds.answerLoad(this, config.listener, () -> destroyed, () -> { });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
