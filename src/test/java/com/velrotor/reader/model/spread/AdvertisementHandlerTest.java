/*
 * Tests when AdvertisementHandler lets an ad in between page flips of a 20-page catalog, in
 * portrait or landscape. Each test calls open, which saves three ads, builds a SpreadModel and
 * waits until the handler's ad check has finished. Each test then uses flip to put the model on a
 * page and ask onPageFlip whether an ad is due. The assertions trace the handler's rules: a
 * general ad comes after a number of flips, each ad in turn and gone on the next flip; a page ad
 * comes whenever its page is hit; no ad comes at the catalog's ends or on a flip onto a section's
 * first page.
 */
package com.velrotor.reader.model.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrotor.reader.ReaderTestSupport;
import com.velrotor.reader.model.content.AbstractCatalogData.PartialContent;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementHandlerTest extends ReaderTestSupport {

    /**
     * Page count handed to the CatalogID; the tests flip at page 20 to reach the catalog's end.
     */
    static final int PAGES = 20;
    SpreadModel model;
    AdvertisementHandler handler;

    /**
     * Sections lists the first page of each section, such as 1 and 9; landscape is passed to the
     * model as is.
     */
    void open(boolean landscape, Integer... sections) throws Exception {
        DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(app);
        // The ads are saved under the same folder and catalog number as the CatalogID below; 11
        // and 12 carry no page, and 13 is tied to page 5.
        Ad.saveAds(helper, "daily", 101, Arrays.asList(new Ad(11, null, "a"), new Ad(12, null, "b"), new Ad(13, 5, "c")));
        model = new SpreadModel(new CatalogID("examplepaper", "daily", 101, PAGES, PartialContent.Full),
                landscape, new int[0], Arrays.asList(sections));
        handler = new AdvertisementHandler(app, model);
        // onIntent starts the ad check. showAd is private, so reflection reads it, and waitFor
        // holds the test until it turns true, before any flip.
        handler.onIntent(null, null);
        java.lang.reflect.Field showAd = AdvertisementHandler.class.getDeclaredField("showAd");
        showAd.setAccessible(true);
        waitFor(() -> { try { return showAd.getBoolean(handler); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
    }

    /**
     * Flips from the page in the direction, as the reader does: the handler decides before the move.
     */
    boolean flip(int fromPage, Direction direction) {
        model.setPosition(model.getPositionOfPage(fromPage));
        return handler.onPageFlip(direction);
    }

    @Test
    public void adsComeAtTheFrequencyInTurnAndTheNextFlipLeavesThem() throws Exception {
        // Flips from page 8 on stay clear of page 5's ad, so only the frequency decides; an ad due
        // on the 4th flip comes from page 11, on the 5th from page 12, and the loop stops there.
        open(false, 1);
        int flips = 0;
        boolean due = false;
        while (!due && flips < 6) {
            due = flip(8 + flips++, Direction.NEXT);
        }
        assertTrue(flips == 4 || flips == 5);
        // Ad 11, saved first, is the first shown; 12 follows in turn.
        assertEquals(11, handler.getAdToShow(Direction.NEXT).getId());
        assertTrue(handler.isShowingAd());
        // The flip after an ad leaves it without showing another.
        assertFalse(flip(13, Direction.NEXT));
        assertFalse(handler.isShowingAd());
        // Up to five more flips, from page 14 on, are allowed for the next general ad to come.
        for (int i = 0; i < 5 && !flip(14 + i, Direction.NEXT); i++) {
        }
        assertEquals(12, handler.getAdToShow(Direction.NEXT).getId());
    }

    @Test
    public void pageSpecificAdShowsWhenItsPageIsHit() throws Exception {
        open(false, 1);
        // In portrait, NEXT hits the page flipped from: from 4 it gives nothing, from 5 it gives
        // ad 13.
        assertFalse(flip(4, Direction.NEXT));
        assertTrue(flip(5, Direction.NEXT));
        assertEquals(13, handler.getAdToShow(Direction.NEXT).getId());
        // NEXT from 6 hits 6, but PREVIOUS from 6 hits 5 again, so the page ad shows on every hit
        // of its page, even right after it was shown.
        assertFalse(flip(6, Direction.NEXT));
        assertTrue(flip(6, Direction.PREVIOUS));
    }

    @Test
    public void landscapeFlipsHitTwoPages() throws Exception {
        // The resources and the model both go to landscape, where a flip covers a spread of two
        // pages.
        RuntimeEnvironment.setQualifiers("+land");
        open(true, 1);
        assertFalse(flip(2, Direction.NEXT));
        assertTrue("NEXT from 4 hits 4 and 5", flip(4, Direction.NEXT));
        assertFalse(flip(6, Direction.NEXT));
        assertFalse("PREVIOUS from 4 hits 3 and 2", flip(4, Direction.PREVIOUS));
        assertTrue("PREVIOUS from 6 hits 5 and 4", flip(6, Direction.PREVIOUS));
        assertEquals(13, handler.getAdToShow(Direction.PREVIOUS).getId());
    }

    @Test
    public void noAdPastTheCatalogEnds() throws Exception {
        // Six flips at the last page and one PREVIOUS from page 1 show nothing, yet they still
        // count: the very next flip from page 10 brings an ad, where the first test needed four or
        // five flips.
        open(false, 1);
        for (int i = 0; i < 6; i++) {
            assertFalse(flip(PAGES, Direction.NEXT));
        }
        assertFalse(flip(1, Direction.PREVIOUS));
        assertTrue(flip(10, Direction.NEXT));
    }

    @Test
    public void noAdAtASectionStartFlippingEitherWay() throws Exception {
        open(false, 1, 9);
        // As in noAdPastTheCatalogEnds, these six flips make an ad due without showing one, so
        // only the section rule keeps the next two flips free of ads.
        for (int i = 0; i < 6; i++) {
            flip(PAGES, Direction.NEXT);
        }
        // NEXT from 8 and PREVIOUS from 10 both land on page 9, the start of the second section;
        // PREVIOUS from 11 lands on 10 and gets the due ad.
        assertFalse("NEXT from the last page of a section", flip(8, Direction.NEXT));
        assertFalse(flip(10, Direction.PREVIOUS));
        assertTrue(flip(11, Direction.PREVIOUS));
    }

    @Test
    public void readerClosedWhileTheAdCheckWaitsForTheDatabaseDoesNotCrashTheCheck() throws Exception {
        open(false, 1);
        // A second handler on the same model; the first handler's check has already finished
        // inside open.
        AdvertisementHandler closing = new AdvertisementHandler(app, model);
        // One-element arrays let the lambdas below hand values back out.
        Thread[] check = new Thread[1];
        Throwable[] crash = new Throwable[1];
        // Holding the DatabaseHelper class monitor makes the check thread that onIntent starts
        // block while waiting for that monitor.
        synchronized (DatabaseHelper.class) {
            closing.onIntent(null, null);
            // The check is found as a BLOCKED thread with CheckForAds in its stack trace.
            waitFor(() -> (check[0] = Thread.getAllStackTraces().entrySet().stream()
                    .filter(e -> e.getKey().getState() == Thread.State.BLOCKED
                            && Arrays.toString(e.getValue()).contains("CheckForAds"))
                    .map(Map.Entry::getKey).findFirst().orElse(null)) != null);
            // Records any exception the check thread throws, since such an exception would not
            // reach the test thread otherwise.
            check[0].setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
            // The handler is destroyed while the check still waits; leaving the block then
            // releases the monitor and lets the check run on.
            closing.onDestroy();
        }
        // join waits for the check to end before asserting that it threw nothing.
        check[0].join();
        assertNull(crash[0]);
    }
}
