/*
 * Tab bar item for the RSS list: shown inside RssListActivity it is selected and disabled,
 * elsewhere a click starts that activity.
 */
package fi.alrilor.areader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.fragments.tabbar.VelrotorTabBarItem;

public class RssListTabBarItem extends VelrotorTabBarItem {

    private static final String TAG = RssListTabBarItem.class.toString();
    /**
     * Holds the view from the latest onCreateView call.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = super.onCreateView(layoutInflater, viewGroup, bundle);

        if (getActivity() instanceof RssListActivity) {
            view.setEnabled(false);
            view.setSelected(true);
        } else {
            // getActivity() is read when the click happens, not when the view is created.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RssListActivity.startRssListActivity(getActivity());
                }
            });
        }
        return view;
    }
}
