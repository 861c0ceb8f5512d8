/*
 * Opens the URL passed under Keys.URL in a full-screen WebView with JavaScript on.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.activityhelper.Keys;

/**
 * Shows a web page; links followed in it stay in it.
 */
public class WebPageActivity extends Activity {

    public static void startWebPageActivity(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebPageActivity.class).putExtra(Keys.URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, following a link would hand the URL to another app; with one,
        // the page loads in this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Keys.URL));
    }
}
