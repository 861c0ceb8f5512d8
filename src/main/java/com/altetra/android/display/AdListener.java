package com.altetra.android.display;

/**
 * Receives the events of an {@link AdView} or an {@link InterstitialAd}.
 */
public interface AdListener {

    /**
     * The creative has loaded and is shown.
     */
    void onAdLoaded();

    /**
     * Loading or showing the ad failed; the code is one of the AdRequest.ERROR_CODE_* values.
     */
    void onError(int errorCode);

    /**
     * The ad was closed.
     */
    void onAdClosed();
}
