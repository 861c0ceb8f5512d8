/*
 * Builds an ad view for one page and starts it loading, taking the base URL, campaign id, refresh
 * rate and content unit ids from app resources. A non-empty campaign id takes precedence; only
 * without one is the page's content unit set on the request. The content unit comes from matching
 * the page against the altetra_ads_pages array.
 */
package com.velrotor.reader.altetra;

import android.content.Context;

import com.altetra.android.display.AdListener;
import com.altetra.android.display.AdRequest;
import com.altetra.android.display.AdView;
import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.L;

public class AltetraHelper {

    private static final String TAG = AltetraHelper.class.toString();

    public AltetraHelper() {
    }

    public AdView createAltetraView(Context context, int page, AdListener listener) {

        String baseUrl = Application.getAppContext().getString(R.string.altetra_base_url);
        String campaignId = Application.getAppContext().getString(R.string.altetra_campaign_id);
        String contentId = getContentUnitId(page);

        AdView view = new AdView(context);
        AdRequest.Builder builder = new AdRequest.Builder().setBaseUrl(baseUrl);
        if (campaignId != null && campaignId.length() > 0) {
            builder.setCampaignId(campaignId);
        } else {
            builder.setContentUnitId(contentId);
        }
        if (listener != null) {
            view.setAdListener(listener);
        }
        int refreshRate = Application.getAppContext().getResources().getInteger(R.integer.altetra_refresh_rate);
        // Zero or a negative rate leaves the view's own refresh setting untouched.
        if (refreshRate > 0) {
            view.setRefreshInterval(refreshRate);
        }
        view.loadAd(builder.build());
        L.d(TAG, "Fetching content unit " + contentId);
        return view;
    }

    private String getContentUnitId(int page) {
        Context c = Application.getAppContext();
        String ret = "";
        String[] unitIds = c.getResources().getStringArray(R.array.altetra_ads_ids);
        int[] pages = c.getResources().getIntArray(R.array.altetra_ads_pages);

        for (int i = 0; i < pages.length; i++) {
            // The first match wins. Example: with pages {2, -1} and ids {A, B}, page 2 gives A,
            // page -3 gives B through the -1 rule, and page 5 matches nothing.
            if (page == pages[i] || (page < -1 && pages[i] == -1)) {
                return unitIds[i];
            }
        }

        // No match: pick a random configured content unit
        if (pages.length > 0) {
            // Math.random is below 1, so the index runs from 0 to length-1. The ids array must be
            // at least as long as the pages array.
            ret = unitIds[(int)(Math.random() * pages.length)];
        }

        return ret;
    }
}
