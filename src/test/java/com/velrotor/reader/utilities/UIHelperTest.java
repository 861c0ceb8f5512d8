/*
 * Checks UIHelper's screen measures at xhdpi, where the density factor is 2, and checks that its
 * DisplayToast runnable shows a toast when run off the main thread. Both tests build a plain
 * Activity only to get resources and a context at that density.
 */
package com.velrotor.reader.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class UIHelperTest {

    @Test
    public void ratiosAndSpacingComeFromResourcesAtScreenDensity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources resources = activity.getResources();
        // The two thumb ratios are reciprocals: height over width is 1.5, and width over height is
        // two thirds.
        assertEquals(1.5f, UIHelper.calculateThumbHWRatio(resources), 0.0001f);
        assertEquals(2f / 3f, UIHelper.calculateThumbWHRatio(resources), 0.0001f);
        assertEquals(32, UIHelper.getGooglesRecommendedMinimumSpacing(resources));
        // A size of 10 at density 2 gives 20 pixels.
        assertEquals(20, UIHelper.calculateDensitySize(activity, 10));
    }

    @Test
    public void displayToastShowsFromAnotherThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread worker = new Thread(new UIHelper.DisplayToast(activity, "Saved", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        // Idling the main looper runs anything the worker posted to it, before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
