/*
 * The launcher screen: it inflates the kiosk layout and turns the busy spinner off. Its nested
 * delegate is how the RSS list hands a tapped news item back, and that item is then opened in
 * WebPageActivity.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.os.Bundle;

import com.velrotor.reader.fragments.RSSListFragment;
import com.velrotor.reader.utilities.AbstractServerActivity;

/**
 * The launcher: the kiosk, whose layout places the cover flow of the issues.
 */
public class KioskActivity extends AbstractServerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk);
        // Nothing is loading when the kiosk first shows, so the spinner starts off.
        setSpinnerState(false);
    }

    /**
     * Opens the news item that the list's user taps in WebPageActivity.
     */
    public static class RSSListFragmentDelegate {
        private final Activity activity;

        public RSSListFragmentDelegate(Activity activity) {
            this.activity = activity;
        }

        public void onItemSelected(RSSListFragment.RSSItem item) {
            // Passes on the item's link exactly as the feed gave it; the link is null when the
            // item had no link element.
            WebPageActivity.startWebPageActivity(activity, item.link);
        }
    }
}
