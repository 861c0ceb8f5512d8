/*
 * Screen that shows the RSS list fragment from its layout and wires that fragment to the kiosk
 * delegate and the kiosk item layout. The static helpers build an Intent aimed at this activity,
 * reusing one the caller passes in, and start it from the given activity.
 */
package fi.alrilor.areader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.fragments.RSSListFragment;
import com.velrotor.reader.utilities.AbstractServerActivity;

import fi.vastranyland.areader.R;

public class RssListActivity extends AbstractServerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rss_list_view_mobil);
        Fragment f = getFragmentManager().findFragmentById(R.id.rss_list_fragment);
        // If the layout holds no fragment with this id, delegate and item layout setup is skipped
        // without error.
        if (f != null) {
            RSSListFragment rssListFragment = (RSSListFragment) f;
            rssListFragment.setRSSListFragmentDelegate(new KioskActivity.RSSListFragmentDelegate(this));
            rssListFragment.setItemLayout(R.layout.kiosk_rss_list_item);
        }
    }

    @Override
    public void setSpinnerState(boolean enabled) {

    }

    @Override
    protected int getMenuResource() {
        return R.menu.kiosk_menu_reference;
    }

    public static void startRssListActivity(Activity activity) {

        Intent intent = RssListActivity.getRssListActivityIntent(activity, null);
        activity.startActivity(intent);
    }

    public static Intent getRssListActivityIntent(Activity inActivity, Intent inIntent) {
        Intent intent;

        // A passed Intent is retargeted in place, keeping its extras and flags, and returned as
        // that same object; otherwise a new explicit Intent is made.
        if (inIntent != null) {
            inIntent.setClass(inActivity, RssListActivity.class);
            intent = inIntent;
        } else {
            intent = new Intent(inActivity, RssListActivity.class);
        }

        return intent;
    }
}
