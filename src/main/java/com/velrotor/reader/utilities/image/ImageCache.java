/*
 * Holds the two image caches an ImageFetcher uses: an LruCache of decoded bitmaps, sized in
 * kilobytes, and a folder under the app's cache directory that is kept under a cap by trimming.
 * getInstance keeps one cache per fragment manager inside a retained fragment that has no view, so
 * a recreated activity finds the same bitmaps. Once a cache exists, parameters passed in later
 * calls are ignored.
 */
package com.velrotor.reader.utilities.image;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A memory cache of decoded images and a disk cache of downloaded image files. The memory cache
 * lives in a retained fragment, so it outlasts a rotation.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    public static class ImageCacheParams {
        final File diskCacheDir;
        /**
         * Memory cache size in kilobytes.
         */
        int memCacheSize = 5 * 1024;
        /**
         * In bytes, because trimDiskCache compares it with file lengths; the default is 10 MB.
         */
        public int diskCacheSize = 10 * 1024 * 1024;

        public ImageCacheParams(Context context, String dir) {
            diskCacheDir = new File(context.getCacheDir(), dir);
        }

        /**
         * Sizes the memory cache as this share of the app's memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // For example, 0.25 with a 64 MB heap gives 0.25 * 67108864 / 1024 = 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final ImageCacheParams mParams;
    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache(ImageCacheParams params) {
        mParams = params;
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Kilobytes, rounded down with a floor of 1, so even a tiny bitmap counts toward
                // the limit.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        params.diskCacheDir.mkdirs();
    }

    /**
     * The cache kept by the fragment manager's retained fragment, made on first use.
     */
    static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitAllowingStateLoss lets the add go ahead after the activity's state was saved.
            // The add itself is applied later, but mCache is set on the instance at once.
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.mCache == null) {
            retainFragment.mCache = new ImageCache(params);
        }
        return retainFragment.mCache;
    }

    Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /**
     * Where the disk cache keeps the image of url.
     */
    File getDiskCacheFile(String url) {
        // The hex hash plus the URL's length keeps the file name short and free of URL characters.
        return new File(mParams.diskCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * Deletes the least recently written files while the disk cache is over its size.
     */
    void trimDiskCache() {
        File[] files = mParams.diskCacheDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then there is
        // nothing to trim.
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        // Stops as soon as the total fits: with 12 MB of files and a 10 MB cap, the oldest files
        // are deleted until at most 10 MB remain.
        for (int i = 0; i < files.length && total > mParams.diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class RetainFragment extends Fragment {
        ImageCache mCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Because the fragment is retained, it and its mCache survive configuration changes
            // instead of being rebuilt.
            setRetainInstance(true);
        }
    }
}
