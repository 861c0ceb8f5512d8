/*
 * Web fragment that loads a fixed page from a string resource and sends each navigation its
 * WebView client intercepts to WebPageActivity with a second fixed URL.
 */
package fi.alrilor.areader.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.fragments.WebFragment;

import fi.vastranyland.areader.R;

public class CustomWebFragment extends WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        WebView wv = (WebView) view.findViewById(R.id.webview);
        Resources r = getResources();

        // Skipped when the inflated layout has no view with the webview id; reload then repeats
        // the load with the client attached.
        if (wv != null) {
            wv.loadUrl(r.getString(R.string.web_gallery_preview_image));
            wv.setWebViewClient(new hblWebViewClient());
            wv.reload();
        }


        return view;
    }

    private class hblWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The requested url is replaced by the web_gallery_link resource, so each intercepted
            // navigation opens that same page; returning true keeps the WebView from loading it
            // itself.
            url = getString(R.string.web_gallery_link);
            WebPageActivity.startWebPageActivity(getActivity(), url);
            return true;
        }
    }
}
