package com.dornetia.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen WebView for a news link. Opens the "NEWS_URL" extra, or the live market page when the
 * extra is missing (the drawer's Live web item passes none).
 */
public class ShowWebView extends AppCompatActivity {
    private static final String LIVE_MARKET_URL = "https://finance.yahoo.com/";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps followed links inside this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra(urlExtra());
        if (url == null || url.isEmpty()) {
            url = LIVE_MARKET_URL;
        }
        webView.loadUrl(url);
    }

    /**
     * Name of the intent extra holding the page to open.
     */
    protected String urlExtra() {
        return "NEWS_URL";
    }
}
