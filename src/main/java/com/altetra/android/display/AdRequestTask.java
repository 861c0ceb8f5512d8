/*
 * A Runnable that produces one assembled creative for a request and is meant to run off the main
 * thread. It takes a stored response from the AdCache if one exists. Otherwise it downloads
 * preloadCount + 1 responses into the cache and then takes one, so later runs can be served
 * without the network. The result passes through CreativeAssembler and goes to onResult, while
 * failures go to onError with a network or internal error code.
 */
package com.altetra.android.display;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The AdRequestTask creates background task to get ads for the {@link AdRequest}
 * 
 */
abstract class AdRequestTask implements Runnable {

    private static final String TAG = LogUtils.makeLogTag(AdRequestTask.class);

    private final Context mContext;
    private final AdCache mStorage;
    private final int mPreloadCount;
    private final AdRequest request;

    public AdRequestTask(Context context, AdCache storage, AdRequest request, int preloadCount) {
        this.mContext = context;
        this.mStorage = storage;
        this.request = request;
        this.mPreloadCount = preloadCount;
    }

    @Override
    public final void run() {
        try {
            String nextCreative = fetchCreative();
            onResult(nextCreative);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
            // An IOException anywhere in fetching, whether from the network or from the cache
            // write, maps to the network error code; any other exception maps to the internal one.
            onError(AdRequest.ERROR_CODE_NETWORK_ERROR);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
            onError(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    private String fetchCreative() throws IOException {
        String creative = mStorage.pop();

        if (creative == null) {
            // Example: with preloadCount 2, three requests are made, and the pop below returns the
            // newest response and leaves two in the cache.
            fetchMoreCreatives();
            creative = mStorage.pop();
        }

        return assembleCreative(creative);
    }

    private void fetchMoreCreatives() throws IOException {
        String requestUrl = request.buildUrl();
        String userAgent = request.getUserAgent();

        for (int i = 0; i < mPreloadCount + 1; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            try {
                conn.addRequestProperty("User-Agent", userAgent);
                // Both values are in milliseconds: 2.5 s to wait for data and 5 s to connect.
                conn.setReadTimeout(2500);
                conn.setConnectTimeout(5000);
                conn.setDoInput(true);
                conn.connect();

                InputStream input = conn.getInputStream();
                String response = StringUtils.getString(input);
                // Each response body is stored raw, and assembly happens only for the one that is
                // returned.
                mStorage.put(response);
                input.close();
            } finally {
                conn.disconnect();
            }
        }
    }

    private String assembleCreative(String input) {
        String s = null;
        try {
            // An IOException here is logged and gives a null result, which reaches onResult rather
            // than onError.
            s = CreativeAssembler.assembleCreative(mContext.getResources(), input);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
        return s;
    }

    public abstract void onError(int errorCode);

    public abstract void onResult(String creative);
}
