/*
 * Static helpers: thumbnail aspect ratios from integer resources, dp-to-pixel conversions, and a
 * Runnable that shows a toast on an activity's UI thread.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.velrotor.reader.R;

import java.lang.ref.SoftReference;

public final class UIHelper {
    private static final String TAG = UIHelper.class.toString();

    private UIHelper() {
    }

    public static float calculateThumbHWRatio(Resources resources) {
        // The float cast forces float division: 300 / 200 gives 1.5, not 1. A zero width gives
        // Infinity (NaN for 0/0) instead of throwing.
        return ((float) resources.getInteger(R.integer.default_catalog_thumb_height))
                / resources.getInteger(R.integer.default_catalog_thumb_width);
    }

    public static float calculateThumbWHRatio(Resources resources) {
        return ((float) resources.getInteger(R.integer.default_catalog_thumb_width))
                / resources.getInteger(R.integer.default_catalog_thumb_height);
    }

    public static int getGooglesRecommendedMinimumSpacing(Resources resources) {
        int recommendedspacing = resources.getInteger(R.integer.google_recommended_minimum_spacing);
        // Converts dp to pixels by multiplying by the display density; 48 dp at density 2.0 gives
        // 96. The cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, recommendedspacing, resources.getDisplayMetrics());
    }

    @Deprecated
    public static int calculateDensitySize(Context context, int size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.densityDpi;
        // DENSITY_DEFAULT is 160, so 320 dpi gives 2.0 and size 10 becomes 20. The cast truncates.
        density /= DisplayMetrics.DENSITY_DEFAULT;
        return (int)(size * density);
    }

    /**
     * Can run on any thread. The soft reference avoids keeping the activity alive, and if it has
     * been collected no toast is shown.
     */
    public static class DisplayToast implements Runnable {
        private final SoftReference<Activity> activitySoftReference;
        private final String message;
        private final int duration;

        public DisplayToast(Activity activity, String message, int duration) {
            this.activitySoftReference = new SoftReference<Activity>(activity);
            this.message = message;
            this.duration = duration;
        }

        @Override
        public void run() {
            final Activity activity = activitySoftReference.get();
            if(activity != null) {
                // Toasts are created on the UI thread, so the work is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, duration).show();
                    }
                });

            }
        }
    }
}
