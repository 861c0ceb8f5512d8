package com.altetra.android.display;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

class ContextUtils {

    /**
     * Converts given pixels to density independent pixels
     * 
     * @param pixels The pixels count
     * @param metrics The display metrics that contain the density
     * @return density independent pixel
     */
    public static int toDensityIndependentPixels(int pixels, DisplayMetrics metrics) {
        // Rounds half up, e.g. 25 px at density 1.5 gives 16.67 + 0.5, truncated to 17 dp.
        return (int) (pixels / metrics.density + 0.5f);
    }

    /**
     * Converts given density independent pixels to pixels
     * 
     * @param dips The density independent pixels
     * @param metrics The display metrics that contain the density
     * @return Pixels count
     */
    public static int toPixels(int dips, DisplayMetrics metrics) {
        // Rounds half up, e.g. 11 dp at density 1.5 gives 16.5 + 0.5, truncated to 17 px.
        return (int) (dips * metrics.density + 0.5f);
    }
    
    public static String getUDID(Context context) {
            return Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null if the package lookup fails. The bundle itself is also null when the manifest
     * declares no meta-data.
     */
    public static Bundle getMetaData(Context context) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Read boolean data from application manifest.
     */
    public static boolean getBooleanMetaData(Context context, String key, boolean defaultValue) {
        Bundle data = getMetaData(context);
        return data != null ? data.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Load string from styled attributes
     * 
     * @param attrs Styled attributes
     */
    public static String getString(Context context, TypedArray attrs, int idx) {
        // -1 marks "not a resource reference". The attribute then holds a literal string, which is
        // read directly.
        final int resourceId = attrs.getResourceId(idx, -1);

        if (resourceId != -1)
            return context.getString(resourceId);
        else
            return attrs.getNonResourceString(idx);
    }
}
