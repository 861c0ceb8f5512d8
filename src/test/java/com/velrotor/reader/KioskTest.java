/*
 * Tests the kiosk's cover flow and the page reader end to end under Robolectric, using
 * ReaderTestSupport to start the kiosk, tap covers and wait for background work. Cover positions
 * count from the newest issue, so position 0 is catalog 103 and position 2 is catalog 101. A tap
 * checks the network, downloads missing pages, records the issue through DatabaseHelper and starts
 * SpreadActivity with a Provisional extra. The reader tests build that activity from the captured
 * intent and read content descriptions to see which pages each pager item shows.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.activityhelper.Keys;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.AbstractCatalogData.PartialContent;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KioskTest extends ReaderTestSupport {

    @Test
    public void kioskShowsCoversWithTitlesNewestFirst() throws Exception {
        KioskActivity kiosk = startKiosk();
        ViewGroup covers = covers(kiosk);
        assertEquals(3, covers.getChildCount());
        String[] titles = {"Example Paper 15 December", "Example Paper 8 December", "Example Paper 1 December"};
        for (int i = 0; i < titles.length; i++) {
            View cover = covers.getChildAt(i);
            assertEquals(titles[i], ((TextView) cover.findViewById(R.id.coverflow_textview_title)).getText().toString());
            ImageView image = cover.findViewById(R.id.coverflow_imageview_placeholder);
            // Cover images load asynchronously; the wait ends once the placeholder drawable is
            // replaced or a transition to the image has started.
            waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.TransitionDrawable
                    || shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.card_cover_placeholder);
        }
        // Once all covers are filled in, the loading spinner is hidden.
        assertEquals(View.GONE, kiosk.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void coverNotOnDeviceIsDownloadedRecordedFullAndOpensAtPageOne() throws Exception {
        KioskActivity kiosk = startKiosk();
        Intent reader = openCover(kiosk, 2);
        // The reader's intent carries the issue; position 2 is the oldest cover, catalog 101.
        Provisional issue = (Provisional) reader.getSerializableExtra(Keys.PROVISIONAL);
        assertEquals(101, issue.getCatalog());
        // The download is recorded as Full in the database, and the small bitmap of page 6 is on
        // disk.
        assertEquals(PartialContent.Full, DatabaseHelper.getDatabaseHelper(app).getCatalog("examplepaper", 101).getPartialContent());
        assertTrue(issue.checkPageExists(app, 6, Bitmaps.SMALL));
        assertEquals(View.GONE, kiosk.findViewById(R.id.spinner).getVisibility());

        SpreadActivity spread = Robolectric.buildActivity(SpreadActivity.class, reader).setup().get();
        ViewPager pager = spread.findViewById(R.id.spread_pager);
        // In portrait each pager item holds one page, so item 0 shows page 1 and item 1 shows page
        // 2.
        assertEquals(0, pager.getCurrentItem());
        assertPageShows(spread, "Page 1");
        pager.setCurrentItem(1);
        assertPageShows(spread, "Page 2");
        pager.setCurrentItem(0);
        assertPageShows(spread, "Page 1");
    }

    static void assertPageShows(SpreadActivity spread, String description) {
        // Idling lets the pager attach the fragment for the new item before the window is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        spread.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one view in the window must carry the description, so a missing or duplicated
        // page fails, with the description as the message.
        assertEquals(description, 1, found.size());
    }

    @Test
    public void landscapeShowsTwoPagesASpreadAfterTheFrontPage() throws Exception {
        KioskActivity kiosk = startKiosk();
        Intent reader = openCover(kiosk, 1);
        // The qualifier is set before the reader is built, so the reader starts in landscape,
        // where item 1 holds pages 2 and 3 side by side.
        RuntimeEnvironment.setQualifiers("+land");
        SpreadActivity spread = Robolectric.buildActivity(SpreadActivity.class, reader).setup().get();
        ViewPager pager = spread.findViewById(R.id.spread_pager);
        pager.setCurrentItem(1);
        assertPageShows(spread, "Page 2");
        assertPageShows(spread, "Page 3");
    }

    /**
     * The page descriptions of the spread that the pager shows.
     */
    static String shown(ViewPager pager) {
        // Idles first so the current item's fragment has its view.
        shadowOf(Looper.getMainLooper()).idle();
        View spread = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        java.util.ArrayList<View> pages = new java.util.ArrayList<>();
        // Collects the views in that spread whose content description contains Page and appends
        // each with a trailing semicolon, giving for example Page 4;Page 5; for a two-page spread.
        spread.findViewsWithText(pages, "Page", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StringBuilder text = new StringBuilder();
        for (View page : pages) {
            text.append(page.getContentDescription()).append(';');
        }
        return text.toString();
    }

    static ViewPager rotate(ActivityController<SpreadActivity> controller, String orientation, int count) throws Exception {
        // Changing the qualifiers and recreating the activity rebuilds the adapter, so the wait
        // holds until its item count is the one expected for the new orientation.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.spread_pager);
        waitFor(() -> pager.getAdapter().getCount() == count);
        return pager;
    }

    @Test
    public void rotationKeepsTheReaderOnItsPageAndTheNextFlipStartsThere() throws Exception {
        Intent reader = openCover(startKiosk(), 2);
        ActivityController<SpreadActivity> controller = Robolectric.buildActivity(SpreadActivity.class, reader).setup();
        ViewPager pager = controller.get().findViewById(R.id.spread_pager);
        // The adapter fills in asynchronously; 7 items is the portrait count for issue 101.
        waitFor(() -> pager.getAdapter().getCount() == 7);
        pager.setCurrentItem(5);
        assertEquals("Page 5;", shown(pager));

        // Page 5, shown alone in portrait, becomes the spread of pages 4 and 5 among five
        // landscape items, and page 5 is still in the window.
        ViewPager landscape = rotate(controller, "+land", 5);
        assertEquals("Page 4;Page 5;", shown(landscape));
        assertPageShows(controller.get(), "Page 5");
        // One flip forward from that spread reaches page 6 shown alone.
        landscape.setCurrentItem(landscape.getCurrentItem() + 1);
        assertEquals("Page 6;", shown(landscape));

        // Back in portrait the reader stays on page 6, and one flip back gives page 5.
        ViewPager portrait = rotate(controller, "+port", 7);
        assertEquals("Page 6;", shown(portrait));
        assertPageShows(controller.get(), "Page 6");
        portrait.setCurrentItem(portrait.getCurrentItem() - 1);
        assertEquals("Page 5;", shown(portrait));
    }

    @Test
    public void fullIssueOpensWithoutDownloadAndPartialOneIsDownloadedAgain() throws Exception {
        KioskActivity kiosk = startKiosk();
        Intent first = openCover(kiosk, 0);
        // The second tap finds the issue already full and starts the same reader, leaving the
        // spinner hidden.
        Intent again = openCover(kiosk, 0);
        assertEquals(first.getComponent(), again.getComponent());
        assertEquals(View.GONE, kiosk.findViewById(R.id.spinner).getVisibility());

        DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(app);
        Provisional issue = (Provisional) first.getSerializableExtra(Keys.PROVISIONAL);
        // Marking the issue Partial and deleting the small file of page 3 makes the next tap
        // download the issue again; afterwards the record is Full and the last page is present.
        helper.saveCatalog(issue, PartialContent.Partial);
        issue.getPageFile(app, Bitmaps.SMALL, 3).delete();
        openCover(kiosk, 0);
        assertEquals(PartialContent.Full, helper.getCatalog("examplepaper", 103).getPartialContent());
        assertTrue(issue.checkPageExists(app, 6, Bitmaps.SMALL));
    }

    @Test
    public void mobileNetworkDownloadsOnlyWhenPreferenceAllows() throws Exception {
        // The mobile network is set before the kiosk starts, and the mobile download preference is
        // not yet set.
        network(ConnectivityManager.TYPE_MOBILE);
        KioskActivity kiosk = startKiosk();
        tapAndWaitForToastAndSpinnerStop(kiosk);
        assertEquals(kiosk.getString(R.string.download_not_start_on_mobile_network), ShadowToast.getTextOfLatestToast());
        // The sleep gives a download that must not happen time to write before the database is
        // checked for catalog 103.
        Thread.sleep(200);
        assertNull(DatabaseHelper.getDatabaseHelper(app).getCatalog("examplepaper", 103));

        // commit writes synchronously, so the next tap reads the new value.
        app.getSharedPreferences("reader_preferences", 0).edit().putBoolean("download_on_mobile_network", true).commit();
        // With the preference on, the tap proceeds and shows the toast for downloading on mobile.
        openCover(kiosk, 0);
        assertEquals(kiosk.getString(R.string.download_on_mobile_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsToastAndStopsSpinner() throws Exception {
        KioskActivity kiosk = startKiosk();
        // The network is removed only after the covers are shown, so the failure comes from the
        // tap.
        network(-1);
        tapAndWaitForToastAndSpinnerStop(kiosk);
        assertEquals(kiosk.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The tap's checks run off the screen's thread: the toast and the spinner's stop come later.
     */
    static void tapAndWaitForToastAndSpinnerStop(KioskActivity kiosk) throws InterruptedException {
        covers(kiosk).getChildAt(0).performClick();
        // A toast alone is not enough: the spinner must also be hidden before the caller checks
        // anything.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && kiosk.findViewById(R.id.spinner).getVisibility() == View.GONE);
    }

    @Test
    public void tapDoesNotWaitOnTheScreensThreadForABusyDatabase() throws Exception {
        KioskActivity kiosk = startKiosk();
        // held ensures the lock is taken before the tap; released is counted down only after
        // performClick returns.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        boolean[] tapWaited = new boolean[1];
        // Holds the monitor of DatabaseHelper.class for up to 5 seconds, or until the tap returns;
        // if the tap blocked on that monitor, the await times out and tapWaited is set.
        Thread busyDatabase = new Thread(() -> {
            synchronized (DatabaseHelper.class) {
                held.countDown();
                try {
                    tapWaited[0] = !released.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        busyDatabase.start();
        held.await();
        covers(kiosk).getChildAt(0).performClick();
        released.countDown();
        busyDatabase.join();
        assertFalse("the tap waited for the database", tapWaited[0]);
        // Once the lock is released, the tap's background work completes and starts the reader.
        waitFor(() -> shadowOf(kiosk).getNextStartedActivity() != null);
    }
}
