/*
 * Stand-in for the Emediate ad SDK's view (no registry serves that SDK): it requests a creative
 * from the ad base URL with the set parameters, shows it in a WebView, hands it to
 * onLoadCreative, fetches again at the refresh rate and keeps the creative in its saved state.
 */
package com.emediate.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.emediate.controller.model.Param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All views share one background thread for downloads, and results come back to the main thread
 * through mHandler; the only pending refresh is mRefresh, which each fetch removes before it runs
 * and which detaching from the window cancels.
 */
public class EmediateView extends FrameLayout {

    private static final String TAG = "EmediateView";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WebView mWebView;
    private String mBaseUrl;
    private ArrayList<Param> mParams = new ArrayList<Param>();
    private int mRefreshRate;
    private String mCreative;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            fetchCampaignNormal();
        }
    };

    public EmediateView(Context context) {
        this(context, null);
    }

    public EmediateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
    }

    public void setAdsBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setAdsParams(ArrayList<Param> params) {
        mParams = params;
    }

    /**
     * Seconds between fetches; 0 fetches once.
     */
    public void setAdsRefreshRate(int seconds) {
        mRefreshRate = seconds;
    }

    public void setAllowScroll(boolean allowScroll) {
        mWebView.setHorizontalScrollBarEnabled(allowScroll);
        mWebView.setVerticalScrollBarEnabled(allowScroll);
    }

    public boolean isRestoringState() {
        return false;
    }

    public void fetchCampaignNormal() {
        mHandler.removeCallbacks(mRefresh);
        Uri.Builder builder = Uri.parse(mBaseUrl).buildUpon();
        for (Param param : mParams) {
            builder.appendQueryParameter(param.key, param.value);
        }
        final String url = builder.build().toString();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String creative = get(url);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCreative(creative);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "Campaign not fetched: " + e.getMessage());
                }
                if (mRefreshRate > 0) {
                    mHandler.postDelayed(mRefresh, mRefreshRate * 1000L);
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void showCreative(String creative) {
        mCreative = creative;
        if (mWebView.getParent() != this) {
            addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mWebView.loadDataWithBaseURL(mBaseUrl, creative, "text/html", "UTF-8", null);
        onLoadCreative(creative);
    }

    /**
     * Called with each creative once it shows.
     */
    public void onLoadCreative(String creative) {
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putString("baseUrl", mBaseUrl);
        state.putString("creative", mCreative);
        state.putInt("refreshRate", mRefreshRate);
        ArrayList<String> params = new ArrayList<String>();
        for (Param param : mParams) {
            params.add(param.key);
            params.add(param.value);
        }
        state.putStringArrayList("params", params);
        return state;
    }

    /**
     * Shows the saved creative again, without a fetch, and goes on refreshing.
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        Bundle state = (Bundle) parcelable;
        super.onRestoreInstanceState(state.getParcelable("super"));
        mBaseUrl = state.getString("baseUrl");
        mRefreshRate = state.getInt("refreshRate");
        mParams = new ArrayList<Param>();
        ArrayList<String> params = state.getStringArrayList("params");
        // Parameters are saved as alternating key and value strings, so a list of odd length drops
        // its last entry.
        for (int i = 0; i + 1 < params.size(); i += 2) {
            Param param = new Param();
            param.key = params.get(i);
            param.value = params.get(i + 1);
            mParams.add(param);
        }
        if (state.getString("creative") != null) {
            showCreative(state.getString("creative"));
        }
        if (mRefreshRate > 0) {
            mHandler.postDelayed(mRefresh, mRefreshRate * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRefresh);
        super.onDetachedFromWindow();
    }
}
