/*
 * Shows a web page in a themed dialog that holds a WebView and close, previous, next and refresh
 * buttons, all handled by one click listener. The constructor inflates the layout, wires the
 * buttons, enables JavaScript and starts loading the given URI. The back key steps back through
 * the page history first and closes the dialog only when there is no earlier page.
 */
package com.altetra.android.display;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserDialog extends Dialog implements View.OnClickListener {

    private WebView mWebView;

    public BrowserDialog(Context context, Uri uri) {
        super(context, R.style.Theme_Browser);
        setContentView(R.layout.dialog_browser);

        final View close = findViewById(R.id.close);
        close.setOnClickListener(this);

        final View previous = findViewById(R.id.previous);
        previous.setOnClickListener(this);

        final View next = findViewById(R.id.next);
        next.setOnClickListener(this);

        final View refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load inside this WebView instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(uri.toString());
    }

    public boolean onGoForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog dismissal happens only once history is exhausted, so back never discards a page
        // the user could return to.
        if (!onGoBackwards())
            super.onBackPressed();
    }

    public boolean onGoBackwards() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public final WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Previous and next ignore the boolean result, so pressing them at either end of the
        // history does nothing.
        if (id == R.id.previous)
            onGoBackwards();
        else if (id == R.id.next)
            onGoForward();
        else if (id == R.id.close)
            dismiss();
        else if (id == R.id.refresh)
            getWebView().reload();
    }
}
