/*
 * Wraps the Emediate ad view to keep two flags: whether saved state is being restored, and whether
 * the last loaded creative was a real ad. Restoring sets the first flag until a caller clears it
 * with setDoneRestore, and onLoadCreative sets the second, which haveAdToShow reports.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.emediate.view.EmediateView;
import com.velrotor.reader.SpreadActivity;

public class EmediateAdView extends EmediateView {
    private static final String TAG = EmediateAdView.class.toString();

    private boolean isRestoring = false;
    private boolean adsAvailable = false;

    public EmediateAdView(Context context) {
        super(context);
    }

    public EmediateAdView(AttributeSet attrs, SpreadActivity spreadActivity) {
        super(spreadActivity, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Set after the superclass restore and cleared only by setDoneRestore, so isRestoringState
        // reports true until then.
        isRestoring = true;
    }

    @Override
    public boolean isRestoringState() {
        return isRestoring;
    }

    public void setDoneRestore() {
        isRestoring = false;
    }

    @Override
    public void onLoadCreative(String creative) {
        // Only an exact match of this marker counts as no ad; any other text, even an empty one,
        // sets adsAvailable.
        if (creative.equals("<!-- No matching campaign -->")) {
            adsAvailable = false;
            Log.d(TAG, creative);
        } else {
            adsAvailable = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public boolean haveAdToShow() {
        return adsAvailable;
    }
}
