/*
 * Base activity that gives subclasses a handler for posting work, a way to show or hide a spinner,
 * and an options menu whose kiosk item returns to the kiosk screen. Each subclass chooses its menu
 * by overriding getMenuResource.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;

/**
 * The base of the app's screens: a handler for work posted from other threads, the busy spinner
 * (a view with id spinner in the screen's layout) and the options menu from getMenuResource().
 * A plain Activity, because the screens place framework fragments in their layouts.
 */
public abstract class AbstractServerActivity extends Activity {

    /**
     * Created along with the activity, so it is bound to the looper of the thread that creates it,
     * and runnables posted from worker threads run there.
     */
    private final Handler mHandler = new Handler();

    public Handler getHandler() {
        return mHandler;
    }

    public void setSpinnerState(boolean enabled) {
        // On screens without a spinner view, the call does nothing.
        View spinner = findViewById(R.id.spinner);
        if (spinner != null) {
            spinner.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * No billing service runs for this app, so purchases are never supported.
     */
    public boolean isBillingSupported() {
        return false;
    }

    /**
     * The options menu of the screen, or 0 for none.
     */
    protected int getMenuResource() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResource = getMenuResource();
        if (menuResource == 0) {
            // With no menu resource, the framework's default decides whether a menu shows.
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(menuResource, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_kiosk) {
            // CLEAR_TOP reuses a kiosk screen already in the back stack and closes the screens
            // above it, instead of stacking a new one.
            startActivity(new Intent(this, KioskActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
