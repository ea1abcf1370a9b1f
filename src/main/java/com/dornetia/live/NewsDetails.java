package com.dornetia.live;

/**
 * WebView for a headline tapped on GraphPage; the link comes in the "myurl" extra.
 */
public class NewsDetails extends ShowWebView {

    @Override
    protected String urlExtra() {
        return "myurl";
    }
}
