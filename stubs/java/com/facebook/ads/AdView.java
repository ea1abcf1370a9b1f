// Stand-in for Facebook Audience Network's AdView: a banner view. A load posts onError ("No fill")
// unless AudienceNetworkAds.setFillForTests(true); a filled banner takes its AdSize height (and stays
// blank), an unfilled one takes no height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final AdSize adSize;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdLoadConfig<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<AdListener> config) {
        AudienceNetworkAds.answerLoad(this, config.listener, () -> destroyed, () -> {
            loaded = true;
            requestLayout();
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = loaded
                ? Math.round(adSize.height * getResources().getDisplayMetrics().density)
                : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
