/*
 * Base class for reader pages that carry an ad view. onCreate reads the page from the "extra_ad"
 * argument and calls initAdView. onCreateView places the same ad view, full size, in a new frame
 * each time the fragment's view is made. The reader calls visible as the page is shown and left;
 * here it does nothing.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A reader page that shows an ad view. The ad's page comes from the "extra_ad" argument; the
 * subclass makes the view in initAdView unless one was set beforehand.
 */
public abstract class AbstractInterstitialFragment<T extends View> extends Fragment {

    protected T mAdView;
    protected int mPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the page as 0 when the argument is missing.
        mPage = getArguments().getInt("extra_ad");
        // Runs in onCreate so that mAdView is set before onCreateView uses it; a subclass must
        // leave it non-null, either by making it here or through an earlier setView.
        initAdView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // The ad view is kept across view recreation; a View can have only one parent, so adding
        // it while still attached to the old frame would throw IllegalStateException.
        if (mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        frame.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    protected abstract void initAdView(Bundle savedState);

    /**
     * The reader calls this as the page shows (true) and as it is left (false).
     */
    public void visible(boolean visible) {
    }

    /**
     * Lets the caller supply the ad view before onCreate, in which case initAdView can keep it.
     */
    public void setView(T view) {
        mAdView = view;
    }
}
