/*
 * A tab bar entry whose view is the inflated tab_bar_item layout.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.R;

/**
 * An item of the tab bar: its view is the tab's button.
 */
public class VelrotorTabBarItem extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.tab_bar_item, container, false);
    }
}
