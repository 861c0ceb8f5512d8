/*
 * Shows one interstitial ad inside AbstractInterstitialFragment, using a view handed over through
 * setView or, if there is none, one it creates in initAdView. newInstance stores the unique id and
 * ad page in the arguments bundle. visible resumes a loaded ad when shown, and when hidden it
 * pauses the ad and runs a script from resources in its web view. onDestroy destroys whichever
 * view the fragment holds.
 */
package com.velrotor.reader.altetra;

import android.os.Bundle;
import android.webkit.WebView;

import com.altetra.android.display.AdListener;
import com.altetra.android.display.AdView;
import com.velrotor.reader.Application;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;
import com.velrotor.reader.utilities.L;

public class AltetraInterstitialDetailFragment extends AbstractInterstitialFragment<AdView> {

    private static final String TAG = AltetraInterstitialDetailFragment.class.toString();

    /**
     * Arguments are kept by the framework when the fragment is re-created, whereas a view set
     * through setView is not.
     */
    public static AltetraInterstitialDetailFragment newInstance(int uniqueID, int adPage) {
        AltetraInterstitialDetailFragment fragment = new AltetraInterstitialDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_unique_id", uniqueID);
        args.putInt("extra_ad", adPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initAdView(Bundle savedState) {
        // A view is created only if none was set beforehand, for example a loaded view handed over
        // by AltetraAdProvider. Errors here are only logged and remove no spread.
        if (mAdView == null) {
            mAdView = new AltetraHelper().createAltetraView(getActivity(), mPage, new AdListener() {
                @Override
                public void onError(int errorCode)
                {
                    L.d(TAG, "Altetra error when creating view for page " + mPage);
                }

                @Override
                public void onAdLoaded()
                {
                    L.d(TAG, "Altetra ad loaded for page " + mPage);
                }

                @Override
                public void onAdClosed()
                {
                    L.d(TAG, "Altetra ad closed for page " + mPage);
                }
            });
        }
    }

    @Override
    public void visible(boolean visible) {
        super.visible(visible);
        // isLoaded is called without a null check, so a view must be set before the first call. An
        // unloaded view is only logged, never resumed or paused.
        if (!mAdView.isLoaded()) {
            L.e(TAG, "Altetra ad shown but not available");
        } else if (visible) {
            mAdView.resume();
        } else {
            mAdView.pause();
            WebView view = mAdView.getWebView();
            String altetraScript = Application.getAppContext().getString(R.string.interstitial_hidden_javascript);
            // The resource text goes to loadUrl unchanged, and only while a loaded ad is being
            // hidden. A missing web view or empty text skips this step.
            if(view != null && altetraScript != null && altetraScript.length() > 0) {
                view.loadUrl(altetraScript);
            }

        }
    }

    @Override
    public void onDestroy() {
        // A view handed over by AltetraAdProvider is destroyed here as well. The provider has
        // already preloaded a replacement for that page.
        mAdView.destroy();
        super.onDestroy();
    }
}
