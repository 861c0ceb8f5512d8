/*
 * onCreate builds a SpreadModel from the issue's catalog, the orientation, the ad provider's ad
 * pages and the section pages, and moves it to the place that holds the requested page. Next it
 * builds the views: the pager and the optional banner stacked in a column, and a full-screen
 * overlay on top for interstitials. SpreadAdapter makes one fragment for each place in the model
 * and keeps the live ones in a map. Page changes go through onFlip, which asks
 * AdvertisementHandler for an interstitial and then moves the model. A local ACTION_REMOVE_SPREAD
 * broadcast takes a spread out of the model and rebuilds the pager. The saved state holds the page
 * rather than the place, so a restore in the other orientation returns to the same page.
 */
package com.velrotor.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrotor.reader.activityhelper.Keys;
import com.velrotor.reader.altetra.AltetraAdProvider;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.spread.AdvertisementHandler;
import com.velrotor.reader.model.spread.Direction;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.view.EmediateAdView;
import com.velrotor.reader.view.EmediateUtility;

/**
 * The issue reader: the downloaded pages, flipped sideways, one a spread in portrait and two in
 * landscape, with the ad pages between them, interstitial ads before the page flipped to and the
 * Emediate banner below.
 */
public class SpreadActivity extends FragmentActivity {

    /**
     * A local broadcast with this action must carry the Spread to remove as a serializable
     * "spread" extra.
     */
    public static final String ACTION_REMOVE_SPREAD = "com.velrotor.reader.action.REMOVE_SPREAD";

    private Provisional provisional;
    private SpreadModel spreadModel;
    private AdvertisementHandler advertisementHandler;
    private AdProvider adProvider;
    private ViewPager pager;
    private SpreadAdapter adapter;
    private ImageView adOverlay;
    private EmediateAdView emediateView;

    /**
     * Nothing changes unless the model reports that it really removed the spread. After a removal,
     * every fragment is rebuilt, because getItemPosition returns POSITION_NONE, and the pager
     * jumps without animation to the place the model now holds.
     */
    private final BroadcastReceiver removeSpreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast sent before onDestroy may still arrive after it.
            if (!isDestroyed() && spreadModel.remove((Spread) intent.getSerializableExtra("spread"))) {
                adapter.notifyDataSetChanged();
                pager.setCurrentItem(spreadModel.getPosition(), false);
            }
        }
    };

    /**
     * Opens the issue in the reader at the page; extras, when given, go with it.
     */
    public static class StartSpreadActivity implements Runnable {
        /**
         * The activity is kept so that run can start the reader from it and turn its spinner off
         * afterwards.
         */
        private final AbstractServerActivity activity;
        private final Provisional provisional;
        private final Bundle extras;
        private final int page;
        private final String articleRefID;

        public StartSpreadActivity(AbstractServerActivity activity, Provisional provisional, Bundle extras,
                                   int page, String articleRefID) {
            this.activity = activity;
            this.provisional = provisional;
            this.extras = extras;
            this.page = page;
            this.articleRefID = articleRefID;
        }

        @Override
        public void run() {
            Intent intent = new Intent(activity, SpreadActivity.class);
            // The extras go in first, so the issue, page and article values put afterwards win
            // over any entries with the same keys.
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra(Keys.PROVISIONAL, provisional);
            intent.putExtra(Keys.PAGE, page);
            intent.putExtra(Keys.ARTICLE_REF_ID, articleRefID);
            activity.startActivity(intent);
            activity.setSpinnerState(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are placed anew from Keys.PAGE, so no page fragment of the other orientation
        // is restored.
        super.onCreate(null);
        // Before the ad provider starts its preloads, so that none of their errors is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeSpreadReceiver,
                new IntentFilter(ACTION_REMOVE_SPREAD));
        // onSaveInstanceState writes the same two keys, so both values can come back after the
        // activity is recreated.
        provisional = (Provisional) ActivityUtility.get(getIntent(), savedInstanceState, Keys.PROVISIONAL);
        // The value is unboxed from Integer, so a missing page throws NullPointerException here.
        int page = (Integer) ActivityUtility.get(getIntent(), savedInstanceState, Keys.PAGE);

        DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(this);
        adProvider = new AltetraAdProvider(this);
        // The model has to exist before the adapter is set, because the adapter's count and items
        // come from it.
        spreadModel = new SpreadModel(helper.getCatalog(provisional.getCustomer(), provisional.getCatalog()),
                Screen.isInLandscape(), adProvider.getAdPages(),
                helper.getSectionPages(provisional.getCustomer(), provisional.getCatalog()));
        // Turns a page number into a pager place; in landscape two pages share one spread, so the
        // place can differ from the page.
        spreadModel.setPosition(spreadModel.getPositionOfPage(page));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(R.id.spread_pager);
        // The pager does not restore a position of its own; the place always comes from the model.
        pager.setSaveEnabled(false);
        // A height of 0 with weight 1 gives the pager all the height the banner leaves free.
        column.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (getResources().getBoolean(R.bool.have_emediate_ads)) {
            emediateView = EmediateUtility.createEmediateView(this, savedInstanceState);
            column.addView(emediateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The overlay is added to the FrameLayout after the column, so it draws over both the
        // pager and the banner; it stays hidden until showAd is given an ad.
        adOverlay = new ImageView(this);
        adOverlay.setId(R.id.interstitial_ad);
        adOverlay.setBackgroundColor(Color.BLACK);
        adOverlay.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(this);
        root.addView(column);
        root.addView(adOverlay);
        setContentView(root);

        adapter = new SpreadAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The place is set before the listener is attached, so opening at the requested page does
        // not count as a flip.
        pager.setCurrentItem(spreadModel.getPosition(), false);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onFlip(position);
            }
        });

        // The handler takes its state from the intent or the saved state; if an ad was showing,
        // for example before a rotation, it is shown again with no flip direction.
        advertisementHandler = new AdvertisementHandler(this, spreadModel);
        advertisementHandler.onIntent(getIntent(), savedInstanceState);
        if (advertisementHandler.isShowingAd()) {
            showAd(advertisementHandler.getAdToShow(Direction.NONE));
        }
    }

    /**
     * A move of the pager to another place is a flip.
     */
    private void onFlip(int position) {
        // Selecting the place the model already holds, such as the jump after a spread is removed,
        // is not a flip.
        if (position == spreadModel.getPosition()) {
            return;
        }
        // With the model at place 4, a move to place 5 is NEXT and a move to place 3 is PREVIOUS.
        Direction direction = position > spreadModel.getPosition() ? Direction.NEXT : Direction.PREVIOUS;
        // The old place is told it is left, and the handler is asked, while the model still holds
        // the old place; only after that does the model move and the new place get told it is
        // shown.
        setAdPageVisible(spreadModel.getPosition(), false);
        // When the handler shows no ad for this flip, a null is passed and any overlay still up is
        // hidden.
        showAd(advertisementHandler.onPageFlip(direction) ? advertisementHandler.getAdToShow(direction) : null);
        spreadModel.setPosition(position);
        setAdPageVisible(position, true);
    }

    /**
     * Shows the interstitial over the reader, or hides it for null.
     */
    private void showAd(Ad ad) {
        if (ad == null) {
            adOverlay.setVisibility(View.GONE);
        } else {
            // BitmapFactory.decodeFile returns null for a file it cannot read or decode, and the
            // overlay is then shown as plain black.
            adOverlay.setImageBitmap(BitmapFactory.decodeFile(ad.getImage()));
            adOverlay.setContentDescription(getString(R.string.interstitial_description, ad.getId()));
            adOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void setAdPageVisible(int position, boolean visible) {
        // The map only holds places whose fragment currently exists; other places give null, which
        // fails the instanceof test, so nothing is called.
        Fragment fragment = adapter.fragments.get(position);
        if (fragment instanceof AbstractInterstitialFragment) {
            ((AbstractInterstitialFragment<?>) fragment).visible(visible);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Keys.PROVISIONAL, provisional);
        // The page is saved instead of the place, because the places change with orientation.
        outState.putInt(Keys.PAGE, spreadModel.getPage());
        advertisementHandler.onSaveInstanceState(outState);
        if (emediateView != null) {
            outState.putParcelable(Keys.EMEDIATE_PARCELABLE_STATE, emediateView.onSaveInstanceState());
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no removal can reach the model while the activity
        // is being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeSpreadReceiver);
        advertisementHandler.onDestroy();
        adProvider.unload();
        super.onDestroy();
    }

    /**
     * A FragmentStatePagerAdapter drops the fragments of places far from the current one; the map
     * follows instantiateItem and destroyItem so that it only holds live fragments.
     */
    private class SpreadAdapter extends FragmentStatePagerAdapter {
        final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        SpreadAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return spreadModel.getCount();
        }

        @Override
        public Fragment getItem(int position) {
            Spread spread = spreadModel.getSpread(position);
            // An ad place gets its fragment from the ad provider, which is given the place and the
            // spread's page.
            if (spread.isInterstitial()) {
                return adProvider.getAdFragment(position, spread.getPage());
            }
            // A spread starting at page 6 with two pages gets the files of pages 6 and 7, in the
            // image size that suits this screen.
            Bitmaps size = Screen.getImageID(getResources());
            String[] files = new String[spread.getPageCount()];
            for (int i = 0; i < files.length; i++) {
                files[i] = provisional.getPageFile(SpreadActivity.this, size, spread.getPage() + i).getPath();
            }
            return PageFragment.newInstance(spread.getPage(), files);
        }

        /**
         * Places can be removed, so every fragment is placed anew on a change.
         */
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE means notifyDataSetChanged throws away and recreates every
            // fragment, never reusing one at a place that has shifted.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment is recorded whether it was newly made or found in the fragment manager,
            // so setAdPageVisible can reach it.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * One spread: its page images side by side.
     */
    public static class PageFragment extends Fragment {

        /**
         * The page and files go into the arguments so that the fragment manager can recreate the
         * fragment with them.
         */
        static PageFragment newInstance(int firstPage, String[] files) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(Keys.PAGE, firstPage);
            args.putStringArray(Keys.IMAGE_CONTAINER, files);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout spread = new LinearLayout(getActivity());
            String[] files = getArguments().getStringArray(Keys.IMAGE_CONTAINER);
            for (int i = 0; i < files.length; i++) {
                ImageView page = new ImageView(getActivity());
                page.setImageBitmap(BitmapFactory.decodeFile(files[i]));
                // Each image's description counts up from the spread's first page.
                page.setContentDescription(getString(R.string.page_description, getArguments().getInt(Keys.PAGE) + i));
                // A width of 0 with weight 1 gives each page image an equal share of the width.
                spread.addView(page, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            return spread;
        }
    }
}
