/*
 * Tests AdView under Robolectric against the local ad server on StubServers.AD_PORT, covering
 * creative loading, error codes, sizing through the JavaScript bridge, click routing, the internal
 * browser, refresh timing and debug logging. Each test builds an AdView on a fresh Activity,
 * usually through load. load sets the preload count and listener, calls loadAd, then polls with
 * waitFor while draining the main looper. Results are read from the ordered list in Events and
 * from the shadow WebView. Page callbacks are fired by hand with finishPage.
 */
package com.altetra.android.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    static final String BASE = "http://127.0.0.1:" + StubServers.AD_PORT + "/ads";

    /**
     * Records each callback as a string in arrival order, so comparing lists checks both the order
     * and the count of events, and a repeated callback fails the comparison; InterstitialAdTest
     * reuses this class.
     */
    static class Events implements AdListener {
        final List<String> seen = new ArrayList<>();
        public void onAdLoaded() { seen.add("loaded"); }
        public void onError(int errorCode) { seen.add("error " + errorCode); }
        public void onAdClosed() { seen.add("closed"); }
    }

    Activity activity;
    /**
     * JUnit builds a new test instance for every method, so each test starts with an empty list.
     */
    Events events = new Events();

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 250 rounds with a 20 ms sleep, about 5 seconds, idling the main looper each
     * round so work posted from background threads runs; the final check fails the test if the
     * condition never held.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Returns as soon as the view is loaded or any listener event has arrived, so it also serves
     * tests that expect an error rather than a load.
     */
    AdView load(String contentUnit, int preload) throws InterruptedException {
        AdView view = new AdView(activity);
        view.setPreloadCount(preload);
        view.setAdListener(events);
        view.loadAd(new AdRequest.Builder().setBaseUrl(BASE).setContentUnitId(contentUnit).build());
        waitFor(() -> view.isLoaded() || !events.seen.isEmpty());
        return view;
    }

    /**
     * Robolectric's WebView renders nothing, so the page-finished callback of the client that
     * AdView installed is invoked directly.
     */
    static void finishPage(AdView view) {
        WebView web = view.getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE);
    }

    @Test
    public void loadsCreativeFromServerKeepingSpares() throws Exception {
        AdView view = load("1001", 2);
        String data = shadowOf(view.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("Banner ad 1001"));
        assertTrue(data.contains("window.measure"));
        AdRequest same = new AdRequest.Builder().setBaseUrl(BASE).setContentUnitId("1001").build();
        // A second cache built for the same request reports 2 from clear, matching the preload
        // count of 2 passed to load.
        assertEquals(2, new AdCache(activity, same).clear());
        // After the page finishes, the listener holds exactly one loaded event and the view is
        // visible.
        finishPage(view);
        assertEquals(List.of("loaded"), events.seen);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void unknownContentUnitHidesViewWithError() throws Exception {
        // load returns on the error event, but the view may be hidden on a later looper turn, so
        // visibility is polled separately.
        AdView view = load("9999", 0);
        waitFor(() -> view.getVisibility() == View.GONE);
        assertFalse(view.isLoaded());
        assertEquals(List.of("error " + AdRequest.ERROR_CODE_NO_MATCHING_CAMPAIGN), events.seen);
    }

    @Test
    public void missingBaseUrlIsInvalidRequest() {
        AdView view = new AdView(activity);
        view.setAdListener(events);
        view.loadAd(new AdRequest.Builder().build());
        // There is no waitFor here, because the invalid request is reported before loadAd returns.
        assertEquals(List.of("error " + AdRequest.ERROR_CODE_INVALID_REQUEST), events.seen);
    }

    @Test
    public void networkErrorIsReported() throws Exception {
        AdView view = new AdView(activity);
        view.setAdListener(events);
        // The test expects the connection to this address to fail, which gives the network error
        // code.
        view.loadAd(new AdRequest.Builder().setBaseUrl("http://127.0.0.1:9/ads").build());
        waitFor(() -> !events.seen.isEmpty());
        assertEquals(List.of("error " + AdRequest.ERROR_CODE_NETWORK_ERROR), events.seen);
    }

    @Test
    public void layoutAttributesLoadTheAd() throws Exception {
        // The layout attributes alone start the load; loadAd is never called in this test.
        AdView view = new AdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.baseUrl, BASE).addAttribute(R.attr.contentUnitId, "1002").build());
        waitFor(view::isLoaded);
        assertTrue(shadowOf(view.getWebView()).getLastLoadDataWithBaseURL().data.contains("Call us"));
    }

    @Test
    public void sizeBridgeLaysViewOutAtAdAspectRatio() throws Exception {
        AdView view = load("1001", 0);
        activity.setContentView(view);
        Object bridge = shadowOf(view.getWebView()).getJavascriptInterface("AdView");
        ((AdView.AdViewBridge) bridge).setAdSize(300, 250);
        shadowOf(Looper.getMainLooper()).idle();
        // The creative reports 300 by 250, so with an exact width of 600 the height follows the
        // ratio: 600 * 250 / 300 = 500, which is within the 2000 at-most bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        assertEquals(600, view.getMeasuredWidth());
        assertEquals(500, view.getMeasuredHeight());
        // Laying the view out at its measured size makes it send a window.scale call into the
        // page.
        view.layout(0, 0, 600, 500);
        assertTrue(shadowOf(view.getWebView()).getLastLoadedUrl().startsWith("javascript:window.scale("));

        ((AdView.AdViewBridge) bridge).setAdSize(20, 20);
        // A 20 by 20 size is rejected: the view hides itself and reports the invalid size error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(List.of("error " + AdRequest.ERROR_CODE_INVALID_AD_SIZE), events.seen);
    }

    @Test
    public void clicksRouteBySchemeToBrowserDialerAndMessaging() throws Exception {
        AdView view = load("1001", 0);
        WebView web = view.getWebView();
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is a clicked URL and the intent action it must start; every round takes one
        // started intent from the queue through getNextStartedActivity.
        String[][] routes = {
                {"http://example.invalid/x", Intent.ACTION_VIEW},
                {"tel:123", Intent.ACTION_DIAL},
                {"sms:123", Intent.ACTION_SENDTO}};
        for (String[] route : routes) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, route[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(route[1], started.getAction());
            assertEquals(route[0], started.getDataString());
        }
        assertTrue("no meta-data gives the caller's default", ContextUtils.getBooleanMetaData(app, "absent", true));
    }

    @Test
    public void internalBrowserWhenManifestAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The flag is placed on the package's application info before the view is created.
        meta.putBoolean("com.altetra.android.display.USE_INTERNAL_BROWSER", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        AdView view = load("1001", 0);
        activity.setContentView(view);
        // With the flag on, opening a URL starts no activity and shows a BrowserDialog loading it
        // instead; destroying the view also dismisses that dialog.
        view.onOpen(android.net.Uri.parse("https://example.invalid/page"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        BrowserDialog dialog = (BrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://example.invalid/page", shadowOf(dialog.getWebView()).getLastLoadedUrl());
        view.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshReloadsUntilPausedOrDestroyed() throws Exception {
        // Counts are measured from the server's running total, since the server lives for the
        // whole class.
        int start = AdServer.requestCount();
        AdView view = load("1001", 0);
        view.setRefreshInterval(30);
        // The second loadAd, made after the interval is set, brings the count to start + 2.
        view.loadAd(new AdRequest.Builder().setBaseUrl(BASE).setContentUnitId("1001").build());
        waitFor(() -> AdServer.requestCount() == start + 2);
        int before = AdServer.requestCount();
        view.pause();
        // Advancing the looper clock 31 seconds passes the interval of 30; the sleep gives any
        // stray background request time to reach the server before the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(200);
        assertEquals(before, AdServer.requestCount());
        view.resume();
        // After resume, the same advance must produce a new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> AdServer.requestCount() > before);
        view.destroy();
        assertFalse(view.isLoaded());
        assertFalse(view.isRunning());
    }

    @Test
    public void debugLinesOnlyWithDebugLogging() throws Exception {
        String tag = LogUtils.makeLogTag(AdView.class);
        ShadowLog.clear();
        load("1001", 0);
        assertTrue(ShadowLog.getLogsForTag(tag).stream().noneMatch(log -> log.type == Log.DEBUG));
        // Config holds a static flag, so the finally block resets it for the tests that follow.
        Config.setEnableDebugLogging(true);
        try {
            load("1001", 0);
        } finally {
            Config.setEnableDebugLogging(false);
        }
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.type == Log.DEBUG
                && log.msg.startsWith("Load ad [requestUrl=" + BASE)));
    }
}
