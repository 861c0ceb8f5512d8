/*
 * Shows an AdView full-screen inside a plain dialog. The constructor builds the ad view with a
 * refresh interval of 0, wraps it in a cancelable dialog and installs an inner listener that
 * forwards load, error and close events to the caller's listener. Callers set a listener, call
 * loadAd, then call show once the ad is ready. Each time the dialog stops, the ad view is
 * destroyed.
 */
package com.altetra.android.display;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class InterstitialAd {

    private static final String TAG = InterstitialAd.class.getSimpleName();

    private Context mContext;
    private AdListener mListener;
    private AdView mAdContainer;
    private Dialog mInterstitialDialog;

    public InterstitialAd(Context context) {
        mContext = context;

        mAdContainer = new AdView(context);
        mAdContainer.setRefreshInterval(0);
        mAdContainer.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // mListener is read when each event fires, so setAdListener may be called before
                // or after loadAd.
                if (mListener != null)
                    mListener.onAdLoaded();
            }

            @Override
            public void onError(int reason) {
                if (mListener != null)
                    mListener.onError(reason);
            }

            @Override
            public void onAdClosed() {
                // The dialog is dismissed before the caller is told, so the caller's onAdClosed
                // already sees it closed.
                InterstitialAd.this.dismiss();

                if (mListener != null)
                    mListener.onAdClosed();
            }
        });

        mInterstitialDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar) {
            @Override
            protected void onStop() {
                super.onStop();
                // onStop runs whether the dialog was dismissed or cancelled, so every close path
                // destroys the ad view.
                mAdContainer.destroy();
            }
        };

        mInterstitialDialog.setCancelable(true);
        // Back key cancellation bypasses the ad view's own close event, so onAdClosed is reported
        // here as well.
        mInterstitialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mListener != null)
                    mListener.onAdClosed();
            }
        });
        mInterstitialDialog.setContentView(mAdContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAdListener(AdListener adListener) {
        mListener = adListener;
    }

    public final void loadAd(AdRequest req) {
        mAdContainer.loadAd(req);
    }

    final boolean isLoaded() {
        return mAdContainer.isLoaded();
    }

    public void show() {
        // Visibility of the ad view is the readiness test, not isLoaded, and a dialog that is
        // already showing is left as is.
        if (mAdContainer.getVisibility() == View.VISIBLE && mInterstitialDialog != null && !mInterstitialDialog.isShowing()) {
            mInterstitialDialog.show();
        }
    }

    public void dismiss() {
        if (mInterstitialDialog != null)
            mInterstitialDialog.dismiss();
    }

}
