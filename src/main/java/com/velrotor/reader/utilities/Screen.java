/*
 * Answers screen questions from the resource configuration: which page image size to use, and
 * whether the screen is in landscape.
 */
package com.velrotor.reader.utilities;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.Bitmaps;

public final class Screen {

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private Screen() {
    }

    /**
     * The page image size for this screen: large on tablets, small on phones.
     */
    public static Bitmaps getImageID(Resources resources) {
        // smallestScreenWidthDp does not change with rotation, so a device gets the same image
        // size in both orientations: 600 dp gives LARGE, 360 dp gives SMALL.
        return resources.getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP
                ? Bitmaps.LARGE : Bitmaps.SMALL;
    }

    public static boolean isInLandscape() {
        return Application.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
