/*
 * Tests InterstitialAd and BrowserDialog under Robolectric, reusing the listener, base URL and
 * waitFor from AdViewTest. The interstitial test loads campaign 501, shows it in a dialog, fires
 * the page callback by hand and closes the dialog with back. The browser test drives the dialog's
 * buttons against a WebView history built through its shadow.
 */
package com.altetra.android.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void loadsShowsAndBackReportsClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewTest.Events events = new AdViewTest.Events();
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdListener(events);
        ad.loadAd(new AdRequest.Builder().setBaseUrl(AdViewTest.BASE).setCampaignId("501").build());
        AdViewTest.waitFor(ad::isLoaded);
        ad.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView web = findWebView(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Interstitial 501"));
        shadowOf(web).getWebViewClient().onPageFinished(web, AdViewTest.BASE);
        // Back dismisses the dialog; idling the main looper lets any posted close work run before
        // the events are checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("loaded", "closed"), events.seen);
    }

    /**
     * Expects the AdView to be the first child of the dialog's content frame; any other view there
     * makes the cast fail.
     */
    static WebView findWebView(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((AdView) content.getChildAt(0)).getWebView();
    }

    @Test
    public void browserButtonsAndBackWalkHistory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserDialog dialog = new BrowserDialog(activity, Uri.parse("http://127.0.0.1:8092/a"));
        dialog.show();
        WebView web = dialog.getWebView();
        assertEquals("http://127.0.0.1:8092/a", shadowOf(web).getLastLoadedUrl());
        // The shadow does not record loads as history, so the two entries are pushed by hand,
        // which leaves b current.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8092/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8092/b");
        dialog.findViewById(R.id.previous).performClick();
        assertEquals("http://127.0.0.1:8092/a", web.getOriginalUrl());
        dialog.findViewById(R.id.next).performClick();
        assertEquals("http://127.0.0.1:8092/b", web.getOriginalUrl());
        // Previous went back once and next went forward once, so exactly one goBack call was
        // recorded.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        dialog.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // With a page to go back to, back navigates and keeps the dialog open; with no page left,
        // it dismisses the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("http://127.0.0.1:8092/a", web.getOriginalUrl());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // Once shown again, the close button dismisses the dialog as well.
        dialog.show();
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
