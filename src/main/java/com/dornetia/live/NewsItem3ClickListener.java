/*
 * Handles a tap on the third news row: opens NewsDetails with the stored item's link, then swaps
 * GraphPage's interstitial for a new one and starts loading it. NewsItem3AdListener shows the ad
 * once it has loaded.
 */
package com.dornetia.live;

import android.content.Intent;
import android.view.View;

import com.facebook.ads.InterstitialAd;

import app.market.RssParser;

import org.w3c.dom.Element;

class NewsItem3ClickListener implements View.OnClickListener {
    final GraphPage graphPage;
    final RssParser rssParser;
    /**
     * The feed item for this row; its link is read at tap time.
     */
    final Element item;

    NewsItem3ClickListener(GraphPage graphPage, RssParser rssParser, Element item) {
        this.graphPage = graphPage;
        this.rssParser = rssParser;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(graphPage, NewsDetails.class);
        intent.putExtra("myurl", rssParser.getTagValue(item, "link"));
        graphPage.startActivity(intent);
        // Any previous interstitial is destroyed and cleared before the field takes the new one,
        // so repeated taps do not keep old ads alive.
        if (graphPage.interstitialAd != null) {

            graphPage.interstitialAd.destroy();
            graphPage.interstitialAd = null;
        }
        // The new ad is built on the application context and stored in the shared field before
        // loading starts.
        graphPage.interstitialAd = new InterstitialAd(graphPage.getApplicationContext(), "YOUR_INTERSTITIAL_PLACEMENT_ID");
        NewsItem3AdListener adListener = new NewsItem3AdListener(this);

        // Load the interstitial ad
        graphPage.interstitialAd.loadAd(graphPage.interstitialAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build());

    }
}
