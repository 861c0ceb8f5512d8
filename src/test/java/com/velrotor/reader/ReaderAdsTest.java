/*
 * Tests the ads shown inside the reader: an interstitial view that appears after several page
 * flips, an AdView page inside the pager, and the EmediateAdView banner. Most tests open issue 101
 * from the kiosk through ReaderTestSupport, build SpreadActivity from the captured intent and
 * drive its pager. Rotation is simulated with ActivityController.recreate. Views of a class are
 * located with find, and loaded creative is read from the shadow WebView.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altetra.android.display.AdView;
import com.emediate.controller.model.Param;
import com.velrotor.reader.view.EmediateAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReaderAdsTest extends ReaderTestSupport {

    /**
     * Position 2 on the kiosk is issue 101; the reader is returned as a controller so tests can
     * recreate it.
     */
    ActivityController<SpreadActivity> openIssue101() throws Exception {
        Intent reader = openCover(startKiosk(), 2);
        return Robolectric.buildActivity(SpreadActivity.class, reader).setup();
    }

    /**
     * Collects depth-first into the given list in child order; a matching view is added without
     * searching its children, so views nested inside a match are never added.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void interstitialShowsBeforeThePageAndSurvivesRotation() throws Exception {
        ActivityController<SpreadActivity> controller = openIssue101();
        ViewPager pager = controller.get().findViewById(R.id.spread_pager);
        View ad = controller.get().findViewById(R.id.interstitial_ad);
        // flips is incremented before each flip and not on the check that sees the ad, so when the
        // ad appears after the fourth flip the loop leaves flips at 4; the assertion requires at
        // least four flips before the ad shows.
        int flips = 0;
        while (ad.getVisibility() != View.VISIBLE && flips++ < 5) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(flips >= 4);
        String shown = ad.getContentDescription().toString();
        // Either of two creatives may be picked.
        assertTrue(shown, shown.equals("Ad 11") || shown.equals("Ad 13"));

        // After recreate the same interstitial and creative are shown again, and the next flip
        // hides it.
        controller.recreate();
        View restored = controller.get().findViewById(R.id.interstitial_ad);
        assertEquals(View.VISIBLE, restored.getVisibility());
        assertEquals(shown, restored.getContentDescription().toString());

        pager = controller.get().findViewById(R.id.spread_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(View.GONE, restored.getVisibility());
    }

    /**
     * The reader as on a first open in a fresh process: its layout is slow, so the ad server answers
     * the preloads before onCreate ends.
     */
    public static class FirstOpenReader extends SpreadActivity {
        @Override
        public void setContentView(View view) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            super.setContentView(view);
        }
    }

    @Test
    public void altetraAdPagesShowPreloadedViewsAndUnknownUnitsDropOut() throws Exception {
        Intent intent = openCover(startKiosk(), 2);
        // Built from the slow subclass so the preloaded ad views are ready before the pager
        // reaches the ad page.
        SpreadActivity reader = Robolectric.buildActivity(FirstOpenReader.class, intent).setup().get();
        ViewPager pager = reader.findViewById(R.id.spread_pager);
        waitFor(() -> pager.getAdapter().getCount() == 7);
        // Item 2 holds the ad page; exactly one AdView exists in the pager, and it already holds
        // creative 2001.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<AdView> adViews = find(pager, AdView.class, new ArrayList<>());
        assertEquals(1, adViews.size());
        AdView adView = adViews.get(0);
        assertTrue(adView.isLoaded());
        assertTrue(shadowOf(adView.getWebView()).getLastLoadDataWithBaseURL().data.contains("Page ad 2001"));

        // Leaving the ad page loads the interstitial_hidden_javascript string into its WebView as
        // the last URL.
        pager.setCurrentItem(3);
        assertEquals(reader.getString(com.velrotor.reader.altetra.R.string.interstitial_hidden_javascript),
                shadowOf(adView.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void altetraAdPageRefreshesAtTheConfiguredRateOnlyWhileShown() throws Exception {
        SpreadActivity reader = openIssue101().get();
        ViewPager pager = reader.findViewById(R.id.spread_pager);
        // The configured refresh rate is an integer resource, read as seconds.
        Duration rate = Duration.ofSeconds(reader.getResources().getInteger(com.velrotor.reader.altetra.R.integer.altetra_refresh_rate));
        waitFor(() -> pager.getAdapter().getCount() == 7);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AdView adView = find(pager, AdView.class, new ArrayList<>()).get(0);
        WebView shown = adView.getWebView();
        // While the ad page is shown, one rate's worth of looper time leads to a refresh that
        // replaces the AdView's WebView.
        shadowOf(Looper.getMainLooper()).idleFor(rate);
        waitFor(() -> adView.getWebView() != shown);

        pager.setCurrentItem(3);
        WebView hidden = adView.getWebView();
        // Once the page is hidden, two rates pass; the sleep and the idle give any background
        // fetch time to finish, yet the WebView must be the same instance.
        shadowOf(Looper.getMainLooper()).idleFor(rate.multipliedBy(2));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(hidden, adView.getWebView());
    }

    @Test
    public void emediateBannerShowsCreativeAndIsRestoredAfterRotation() throws Exception {
        ActivityController<SpreadActivity> controller = openIssue101();
        EmediateAdView banner = find(controller.get().getWindow().getDecorView(), EmediateAdView.class, new ArrayList<>()).get(0);
        // The banner loads in the background, and creative 3001 is expected.
        waitFor(banner::haveAdToShow);
        assertTrue(shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data.contains("Emediate banner 3001"));

        controller.recreate();
        EmediateAdView restored = find(controller.get().getWindow().getDecorView(), EmediateAdView.class, new ArrayList<>()).get(0);
        // After recreate, the banner restores its state and has its ad at once, without waiting.
        assertTrue(restored.isRestoringState());
        assertTrue(restored.haveAdToShow());
        assertTrue(shadowOf(restored.getWebView()).getLastLoadDataWithBaseURL().data.contains("Emediate banner 3001"));
    }

    @Test
    public void emediateBannerReportsNoAdsWithoutCampaign() throws Exception {
        // Built on the application context with unit 9999, which the test expects to have no
        // campaign; once any data has been loaded into the WebView, the banner must still report
        // nothing to show.
        EmediateAdView banner = new EmediateAdView(app);
        banner.setAdsBaseUrl(app.getString(R.string.emediate_base_url));
        Param unit = new Param();
        unit.key = "cu";
        unit.value = "9999";
        ArrayList<Param> params = new ArrayList<>();
        params.add(unit);
        banner.setAdsParams(params);
        banner.fetchCampaignNormal();
        waitFor(() -> shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL() != null);
        assertFalse(banner.haveAdToShow());
    }
}
