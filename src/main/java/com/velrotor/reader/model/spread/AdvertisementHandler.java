/*
 * Decides whether a page flip should show an interstitial ad, and which ad to show. onIntent
 * starts a background CheckForAds that loads page-specific ad pages and sets showAd when
 * interstitials are enabled. It also restores an ad that was on screen. onPageFlip reports true
 * when the flip lands on a specific ad page, or when enough flips have passed and the flip stays
 * inside the catalog and the section. The caller then uses getAdToShow, which resets the counter
 * and picks the ad. The next flip always clears the shown ad.
 */
package com.velrotor.reader.model.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.Keys;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Screen;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvertisementHandler implements Model {

	public static final int SINGLE_PAGE = 1;
	public static final int DUAL_PAGE = 2;
	private static final int FIRST_PAGE_IN_ARTICLE = 1;

	/**
	 * Volatile because CheckForAds writes it from another thread while flips read it.
	 */
	private volatile boolean showAd = false;
	private boolean isShowingAd = false;
	/**
	 * Counts flips since the last ad. It starts from a resource value and is reset to 0 by
	 * getAdToShow.
	 */
	private int flipCounter = 0;
	private static final String TAG = AdvertisementHandler.class.toString();


	private Ad currentAd = null;

	private Context context;
	private SpreadModel spreadModel;
	private Random random;

	// Refilled by CheckForAds while flips on the UI thread read it.
	private List<Integer> specificAdPages = new CopyOnWriteArrayList<Integer>();

	public AdvertisementHandler(Context context, SpreadModel spreadModel) {
		this.spreadModel = spreadModel;
		this.context = context;
		flipCounter = context.getResources().getInteger(R.integer.initialFlipCounter);
		random = new Random();
	}

	@Override
	public void onDestroy() {
		// CheckForAds treats these nulls as the signal to stop.
		context = null;
		spreadModel = null;
	}

	@Override
	public void onIntent(Intent intent, Bundle savedInstanceState) {
		new Thread(new CheckForAds(this)).start();
		currentAd = (Ad) ActivityUtility.get(intent, savedInstanceState, Keys.AD_SHOWN);
		// With a restored ad, the next onPageFlip counts as the flip away from it.
		if(currentAd != null) {
			isShowingAd = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(Keys.AD_SHOWN, currentAd);
	}

	@Override
	public boolean onPageFlip(Direction direction) {
		boolean timeToShowAd = false;
		// Right after an ad, isShowingAd is true, so the next flip never shows another ad even on
		// a specific ad page; it counts the flip and clears both the flag and the ad.
		if(!isShowingAd && isItTimeToShowAd(direction)) {
			// time to show ad
			timeToShowAd = true;
		} else {
			flipCounter++;
			isShowingAd = false;
			currentAd = null; // Reset selected ad
		}
		return timeToShowAd;
	}

	/**
	 * Unlike isShowingAd(), this returns the flag from the last flip decision and recomputes
	 * nothing.
	 */
	public boolean isItTimeToShowAd() {
		return isShowingAd;
	}

	public boolean isShowingAd() {
		return currentAd != null;
	}

	/**
	 * A cached ad, such as a restored one, is returned unchanged. Otherwise the hit pages are
	 * tried in getHitPages order and the first non-null ad wins. The result can still be null.
	 */
	public Ad getAdToShow(Direction direction) {
		flipCounter = 0;
		if(currentAd != null) {
			return currentAd;
		}
		String folderId = spreadModel.getCatalogID().getFolderId();
		int catalog = spreadModel.getCatalogID().getCatalog();
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
		if(hasHitSpecificAdPage(direction)) {
			List<Integer> pages = getHitPages(direction);
			for (Integer page : pages) {
				currentAd = Ad.getNextInterstitialToShow(helper, folderId, catalog, context, page, true);
				if(currentAd != null) {
					break;
				}
			}
		} else {
			currentAd = Ad.getNextInterstitialToShow(helper, folderId, catalog, context, null, false);
		}

		return currentAd;
	}

	private boolean isItTimeToShowAd(Direction direction) {
		// The threshold varies per call by 0 or 1: a frequency of 5 gives 5 or 6.
		int numBetweenAd = Ad.getInterstitialFrequency(context) + random.nextInt(2);
		// A specific ad page bypasses the counter, the enabled check and both boundary checks.
		isShowingAd = hasHitSpecificAdPage(direction)
						|| (flipCounter >= numBetweenAd
						&& showingAdWithinCatalogPages(direction)
						&& notFirstOrLastPageInSection(direction));
		return isShowingAd;
	}

	private boolean hasHitSpecificAdPage(Direction direction) {
		boolean isSpecificPageHit = false;
		// NONE yields no hit pages, so it never matches.
		if(direction != Direction.NONE) {
			List<Integer> pages = getHitPages(direction);
			for (Integer page : pages) {
				if(specificAdPages.contains(page)) {
					isSpecificPageHit = true;
					break;
				}
			}
		}
		return isSpecificPageHit;
	}

	/**
	 * Lists the pages a flip lands on. For page 6 in a two-page landscape spread, NEXT gives [6,
	 * 7] and PREVIOUS gives [5, 4]. In portrait the results are [6] and [5], and any other
	 * direction gives an empty list.
	 */
	private List<Integer> getHitPages(Direction direction) {
		List<Integer> pages = new ArrayList<Integer>();
		int page = spreadModel.getPage();
		if(Screen.isInLandscape()) {
			if(direction == Direction.NEXT) {
				boolean two = !spreadModel.showingOnePage();
				pages.add(page);
				if(two) {
					pages.add(page + 1);
				}
			} else if(direction == Direction.PREVIOUS) {
				boolean two = !spreadModel.showingOnePage(direction);
				pages.add(page - 1);
				if(two) {
					pages.add(page - 2);
				}
			}
		} else {
			if(direction == Direction.NEXT) {
				pages.add(page);
			} else if(direction == Direction.PREVIOUS) {
				pages.add(page - 1);
			}
		}
		return pages;
	}

	private boolean showingAdWithinCatalogPages(Direction direction) {
		int currentPage = spreadModel.getCurrentPageNumber();
		CatalogID catalogID = spreadModel.getCatalogID();
		 // Ads must be enabled, by CheckForAds or the resource flag. In a 40-page catalog, NEXT
		 // from page 40 or PREVIOUS from page 1 returns false.
		 return (showAd
				 || context.getResources().getBoolean(R.bool.have_emediate_ads))
				&& (direction != Direction.NEXT || currentPage != catalogID.getPages())
				&& (direction != Direction.PREVIOUS || currentPage != FIRST_PAGE_IN_ARTICLE);
	}

	/**
	 * For NONE both terms are false, so the counter path never fires.
	 */
	private boolean notFirstOrLastPageInSection(Direction direction) {
		// (NEXT && next page not first in section) || (PREVIOUS && previous page not first in
		// section).
		return (direction == Direction.NEXT
				&& !isFirstPageInSection(spreadModel.getCurrentPageNumber() + 1))
				|| (direction == Direction.PREVIOUS
				&& !isFirstPageInSection(spreadModel.getCurrentPageNumber() - 1));
	}

	private boolean isFirstPageInSection(int page) {
		return spreadModel.isFirstPageInSection(page);
	}

	/**
	 * A soft reference lets the handler be collected while this thread runs; in that case the
	 * thread does nothing.
	 */
	private static class CheckForAds implements Runnable {
		private final SoftReference<AdvertisementHandler> adsHandlerSoftReference;

		public CheckForAds(AdvertisementHandler adsHandler) {
			adsHandlerSoftReference = new SoftReference<AdvertisementHandler>(adsHandler);
		}

		@Override
		public void run() {
			AdvertisementHandler adsHandler = adsHandlerSoftReference.get();
			if (adsHandler != null) {
				Context context = adsHandler.context;
				SpreadModel spreadModel = adsHandler.spreadModel;
				if (context == null || spreadModel == null) {
					return; // onDestroy ran before this check
				}
				DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
				CatalogID id = spreadModel.getCatalogID();
				String folderID = id.getFolderId();
				Integer catalog = id.getCatalog();
				// The list is filled before showAd is set, and only when interstitials are enabled
				// for this catalog.
				if(Ad.showInterstitials(helper, folderID, catalog, context, null, true)) {
					adsHandler.specificAdPages.clear();
					adsHandler.specificAdPages.addAll(Ad.getAdSpecificPages(helper, folderID, catalog, context));
					adsHandler.showAd = true;
				}
			}

		}
	}
}
