/*
 * Builds the activity's Emediate ad view, either restoring it from a saved bundle or configuring
 * it to fetch ads anew. createEmediateView first caches the base URL and content unit from string
 * resources in static fields, which setupEmediateView then reads, so setup has to run after those
 * assignments. Scrolling is enabled on both paths.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.emediate.controller.model.Param;
import com.emediate.view.EmediateView;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.activityhelper.Keys;

import java.util.ArrayList;

public class EmediateUtility {

    private static String emediateUrl;
    private static String emediateContentUnit;

    public static EmediateAdView createEmediateView(SpreadActivity spreadActivity, final Bundle savedInstanceState) {
        emediateUrl = spreadActivity.getString(R.string.emediate_base_url);
        emediateContentUnit = spreadActivity.getString(R.string.emediate_content_unit);

        EmediateAdView emediateView = new EmediateAdView(null, spreadActivity);
        // With a saved bundle only the stored view state is restored; the base URL, params and
        // fetch are not set on this path.
        if (savedInstanceState != null) {
            Parcelable emediateState = savedInstanceState.getParcelable(Keys.EMEDIATE_PARCELABLE_STATE);
            emediateView.onRestoreInstanceState(emediateState);
        } else {
            setupEmediateView(spreadActivity, emediateView);
        }
        emediateView.setAllowScroll(true);
        return emediateView;
    }

    private static void setupEmediateView(Context context, EmediateView emediateView) {
        emediateView.removeAllViews();

        emediateView.setAdsBaseUrl(emediateUrl);
        // The request carries two params: cu with the cached content unit and cre with a fixed
        // value.
        ArrayList<Param> params = new ArrayList<>();
        Param cuParam = new Param();
        cuParam.key = "cu";
        cuParam.value = emediateContentUnit;
        params.add(cuParam);
        Param creParam = new Param();
        creParam.key = "cre";
        creParam.value = "mu";
        params.add(creParam);
        emediateView.setAdsParams(params);
        emediateView.setAdsRefreshRate(context.getResources().getInteger(R.integer.emediate_refresh_rate));
        // The fetch starts only after the base URL, params and refresh rate are all in place.
        emediateView.fetchCampaignNormal();
    }
}
