/*
 * Supplies interstitial ad fragments for the pages listed in the altetra_ads_pages resource,
 * preparing each page's ad view ahead of time through AltetraHelper. Cached views sit in a map
 * keyed by page. getAdFragment gives a loaded view to the new fragment and at once preloads a
 * replacement for that page. A load error sends SpreadActivity.ACTION_REMOVE_SPREAD for the page
 * through LocalBroadcastManager. unload destroys the cached views and empties the map; after that,
 * getAdFragment returns fragments with no view, which then build their own.
 */
package com.velrotor.reader.altetra;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.altetra.android.display.AdListener;
import com.altetra.android.display.AdView;
import com.altetra.android.display.Config;
import com.velrotor.reader.Application;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.utilities.L;

import java.util.Collection;
import java.util.HashMap;

public class AltetraAdProvider implements AdProvider {

    private static final String TAG = AltetraAdProvider.class.toString();

    private Context mContext;
    private final String[] mAds;
    private final int[] mPages;
    private HashMap<Integer, AdView> mAltetraViews = new HashMap<Integer, AdView>();
    private HashMap<Integer, Boolean> mAltetraLoaded = new HashMap<Integer, Boolean>();

    public AltetraAdProvider(Context context) {
        mContext = context;

        // WebView.setWebContentsDebuggingEnabled exists only from KitKat, hence the version check.
        // Both debug switches apply globally, not per view.
        if (L.isLog()) {
            Config.setEnableDebugLogging(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        mAds = context.getResources().getStringArray(R.array.altetra_ads_ids);
        mPages = context.getResources().getIntArray(R.array.altetra_ads_pages);

        // Example: pages {3, -1} yields views for 3, -1 and -2, three preloads in all.
        for(int page : mPages) {
            preload(page);
            if (page == -1) {
                preload(-2); //-2 falls back to the content unit configured for -1
            }
        }
    }

    @Override
    public int[] getAdPages() {
        return mPages;
    }

    @Override
    public Fragment getAdFragment(int id, int page) {
        AltetraInterstitialDetailFragment fragment = AltetraInterstitialDetailFragment.newInstance(id, page);
        if (mAltetraViews.containsKey(page) && mAltetraViews.get(page).isLoaded()) {
            L.d(TAG, "Using cached page specific interstitial for page " + page);
            fragment.setView(mAltetraViews.get(page));
            // Preloading replaces the map entry, so the view just handed over is not given to a
            // second fragment. That fragment's onDestroy destroys it, and unload no longer sees
            // it.
            preload(page);
        }
        return fragment;
    }

    @Override
    public void preload(final int page) {
        L.d(TAG, "Pre-loading Altetra view for page " + page);
        AdView adView = new AltetraHelper().createAltetraView(mContext, page, new AdListener() {
            @Override
            public void onAdLoaded()
            {
                L.d(TAG, "Altetra ad loaded for page " + page);
                mAltetraLoaded.put(page, true);
            }

            @Override
            public void onAdClosed()
            {
                L.d(TAG, "Altetra ad closed for page " + page);
            }

            @Override
            public void onError(int errorCode)
            {
                L.d(TAG, "Altetra error when creating view for page " + page);
                // The failed view stays in the map until the next preload or unload.
                removeSpread(page);
            }
        });
        mAltetraViews.put(page, adView);
        mAltetraLoaded.put(page, false);
    }

    @Override
    public void unload() {
        Collection<AdView> cxViews = mAltetraViews.values();
        for (AdView cxAdView : cxViews) {
            cxAdView.removeAllViews();
            cxAdView.destroy();
        }
        mAltetraViews.clear();
        mAltetraLoaded.clear();
    }

    private void removeSpread(int page) {
        Intent intent = new Intent();
        intent.setAction(SpreadActivity.ACTION_REMOVE_SPREAD);
        intent.putExtra("spread", new Spread(Spread.TYPE_INTERSTITIAL, page, 0));
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }

}
