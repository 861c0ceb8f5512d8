/*
 * Loads images into ImageViews without blocking the UI. loadImage answers from memory at once;
 * otherwise it shows the loading bitmap and hands the URL to a two-thread pool. That pool takes
 * the file from the disk cache or the network, decodes a downsampled bitmap, stores it in memory
 * and posts it to the main thread. Each view's tag ties a result to the latest request made for
 * that view.
 */
package com.velrotor.reader.utilities.image;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the UI thread into ImageViews, through the memory and disk
 * caches, showing the loading image meanwhile. Images are decoded no larger than needed for the
 * requested size.
 */
public class ImageFetcher {

    private static final String TAG = ImageFetcher.class.toString();
    private static final int FADE_IN_TIME = 200;
    /**
     * Shared by every fetcher, so at most two images download or decode at once across the app.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Results are posted to the main thread because views may only be changed there.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final int mImageWidth;
    private final int mImageHeight;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    /**
     * Call on the main thread, and only after addImageCache, since mImageCache is used without a
     * null check.
     */
    public void loadImage(final String url, final ImageView imageView) {
        if (url == null) {
            return;
        }
        // Tagging before the memory lookup means a newer request for the same view overrides any
        // request still pending.
        imageView.setTag(url);
        Bitmap cached = mImageCache.getBitmapFromMemCache(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // With no loading image set, this clears whatever the reused view was showing.
        imageView.setImageBitmap(mLoadingBitmap);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may show another URL by now.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            setImageBitmap(imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        File file = mImageCache.getDiskCacheFile(url);
        try {
            // An existing file skips the network, because download only creates it by renaming a
            // finished copy.
            if (!file.isFile()) {
                NetworksUtility.download(url, file);
                // Trims after every new file; the file just written is the newest, so it is
                // deleted last.
                mImageCache.trimDiskCache();
            }
        } catch (IOException e) {
            L.e(TAG, "Image not loaded: " + url + " " + e.getMessage());
            // A null result makes the posted step skip the view, which keeps showing the loading
            // image.
            return null;
        }
        Bitmap bitmap = decodeSampledBitmap(file.getPath());
        // decodeFile returns null for a file it cannot decode, and then nothing is cached.
        if (bitmap != null) {
            mImageCache.addBitmapToMemCache(url, bitmap);
        }
        return bitmap;
    }

    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still cover the requested size on
        // both sides. A 2000x1500 image for 400x300 goes 1, 2, 4 and stops because 250 < 400, so
        // it decodes at 500x375.
        while (options.outWidth / (sampleSize * 2) >= mImageWidth && options.outHeight / (sampleSize * 2) >= mImageHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            // Fades in from transparent to the new image over FADE_IN_TIME milliseconds.
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(mContext.getResources(), bitmap)});
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
