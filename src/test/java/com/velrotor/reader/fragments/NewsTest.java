/*
 * Checks the news screens end to end in Robolectric: the kiosk's tab opens the RSS list, whose
 * rows show feed items and open their links in WebPageActivity, and whose menu leads back to the
 * kiosk. It also checks that the kiosk's gallery preview sends any link to the gallery page and
 * that loading an empty feed empties the list. Each started activity is caught as an intent
 * through the shadow and then built from that intent, so every screen is driven by what the
 * previous one sent.
 */
package com.velrotor.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ReaderTestSupport;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.activityhelper.Keys;

import fi.alrilor.areader.RssListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ReaderTestSupport {

    @Test
    public void tabOpensNewsListWhoseItemsOpenTheirLinks() throws Exception {
        KioskActivity kiosk = startKiosk();
        // Clicking the kiosk's tab bar only records the started intent; the list activity is built
        // from that intent next.
        kiosk.findViewById(R.id.tab_bar).performClick();
        Intent started = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(RssListActivity.class.getName(), started.getComponent().getClassName());

        RssListActivity news = Robolectric.buildActivity(RssListActivity.class, started).setup().get();
        View tab = news.findViewById(R.id.tab_bar);
        // On the news screen, its own tab is shown as selected and is disabled.
        assertTrue(tab.isSelected());
        assertFalse(tab.isEnabled());

        ListView list = (ListView) news.findViewById(R.id.rss_list_fragment);
        // The adapter is set only after the feed has loaded, so reading it right after setup could
        // give null.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // Position 1 is the second of the three rows; getView with a null convert view builds it
        // fresh for the text checks and for the click below.
        View row = rows.getView(1, null, list);
        assertEquals("Snow expected over the weekend", ((TextView) row.findViewById(R.id.rss_item_title)).getText().toString());
        assertEquals("Tue, 15 Dec 2026 05:10:00 +0200", ((TextView) row.findViewById(R.id.rss_item_date)).getText().toString());

        // The click at position 1 with id 1 must start WebPageActivity on that item's link.
        list.performItemClick(row, 1, 1);
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, page).setup().get();
        // The WebView is expected as the first child of the content frame, and its last loaded URL
        // must be the item's link on the loopback server.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8092/gallery/snow.html", shadowOf(webView).getLastLoadedUrl());

        // RoboMenu lets the test fill the options menu without a real window; clicking the kiosk
        // item must then start KioskActivity.
        RoboMenu menu = new RoboMenu(news);
        assertTrue(news.onCreateOptionsMenu(menu));
        assertEquals("Kiosk", menu.findItem(R.id.menu_kiosk).getTitle().toString());
        assertTrue(shadowOf(news).clickMenuItem(R.id.menu_kiosk));
        assertEquals(KioskActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPreviewLinksOpenTheGallery() throws Exception {
        KioskActivity kiosk = startKiosk();
        WebView preview = kiosk.findViewById(R.id.gallery_preview);
        // The preview loads the URL held in a string resource and has been reloaded once by the
        // time the kiosk is set up.
        assertEquals(kiosk.getString(R.string.web_gallery_preview_image), shadowOf(preview).getLastLoadedUrl());
        assertEquals(1, shadowOf(preview).getReloadInvocations());
        // Returning true keeps the preview itself from navigating; the kiosk starts
        // WebPageActivity instead.
        assertTrue(shadowOf(preview).getWebViewClient().shouldOverrideUrlLoading(preview, "http://127.0.0.1:8092/gallery/other.html"));
        Intent started = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        // The extra is the gallery link resource, not the tapped URL, so any link in the preview
        // opens the same gallery page.
        assertEquals(kiosk.getString(R.string.web_gallery_link), started.getStringExtra(Keys.URL));
    }

    @Test
    public void emptyFeedShowsEmptyList() throws Exception {
        // Built without an intent, the list activity still loads a feed of three items, which the
        // wait below relies on.
        RssListActivity news = Robolectric.buildActivity(RssListActivity.class).setup().get();
        RSSListFragment fragment = (RSSListFragment) news.getFragmentManager().findFragmentById(R.id.rss_list_fragment);
        ListView list = (ListView) fragment.getView();
        // Waiting for those three rows first means the count of 0 below can only come from the
        // empty feed, and getAdapter() is no longer null when it is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        fragment.loadFeed("http://127.0.0.1:8092/content/rss/empty.xml");
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
