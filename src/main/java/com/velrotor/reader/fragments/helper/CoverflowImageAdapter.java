/*
 * Supplies a coverflow widget with one row per Provisional, showing that item's online front-page
 * image and its title. The constructor sets up an ImageFetcher with memory and disk caches and a
 * placeholder bitmap, then reverses the given list in place and adds it to the adapter. Because
 * the adapter's count and the position lookup in setupHolderView both follow that reversed order,
 * they stay aligned. getView inflates or recycles a row, keeps its child views in a
 * CoverflowImageItem tag, and hands it to setupHolderView for binding.
 */
package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.CoverflowImageItem;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.image.ImageCache;
import com.velrotor.reader.utilities.image.ImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverflowImageAdapter extends ArrayAdapter<Provisional> {
	private static final String TAG = CoverflowImageAdapter.class.toString();

	private static final String CACHE_DIR = "images";

	private int itemLayout = R.layout.coverflow_image_item;
	private LayoutInflater inflater;

	private List<Provisional> provisionalList = new ArrayList<Provisional>();
	final Bitmaps frontPageID;

	private ImageFetcher imageFetcher = null;

	public CoverflowImageAdapter(Context context, List<Provisional> provisionals) {
		super(context, 1);
		provisionalList = provisionals;
		inflater = LayoutInflater.from(context);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, CACHE_DIR);

		cacheParams.setMemCacheSizePercent(0.25f);
		// 20 * 1024 * 1024 = 20,971,520, i.e. a 20 MiB disk cache.
		cacheParams.diskCacheSize = 20 * 1024 * 1024;

		frontPageID = Screen.getImageID(context.getResources());

		imageFetcher = new ImageFetcher(context, 400, 400);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		imageFetcher.addImageCache(((Activity) context).getFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);
		imageFetcher.setLoadingImage(ResourcesUtilities.drawableToBitmap(context.getResources().getDrawable(R.drawable.card_cover_placeholder)));

		// This reverses the caller's list, which is the same object as provisionalList, so for [A,
		// B, C] position 0 binds C.
		Collections.reverse(provisionals);
		addAll(provisionals);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		CoverflowImageItem holder = null;

		// A null convertView means no recycled row exists yet; recycled rows reuse the holder
		// stored in their tag instead of repeating findViewById.
		if (convertView == null) {
			currentView = inflater.inflate(itemLayout, parent, false);
			holder = new CoverflowImageItem();
			holder.imageView = (ImageView) currentView.findViewById(R.id.coverflow_imageview_placeholder);
			holder.textView = (TextView) currentView.findViewById(R.id.coverflow_textview_title);

			currentView.setTag(holder);
		} else {
			holder = (CoverflowImageItem) currentView.getTag();
		}
		setupHolderView(holder, position, parent);
		return currentView;
	}

	public void setupHolderView(CoverflowImageItem holder, int position, ViewGroup viewGroup) {
		Provisional p = provisionalList.get(position);
		String url = p.getOnlineFrontPage();

		// Caching and retrieval of the image are left to the fetcher; only the title is set
		// directly.
		imageFetcher.loadImage(url, holder.imageView);
		holder.textView.setText(p.getTitle());
		// The padding is in pixels and is reapplied on every bind, recycled rows included.
		holder.imageView.setPadding(10, 0, 10, 0);
	}
}
