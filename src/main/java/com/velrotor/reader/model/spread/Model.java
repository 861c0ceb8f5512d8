/*
 * Callbacks a reader model implements: onIntent receives the intent and any restored state,
 * onSaveInstanceState receives the bundle to write, and onDestroy marks the end of the model's
 * life.
 */
package com.velrotor.reader.model.spread;

import android.content.Intent;
import android.os.Bundle;

/**
 * A part of the reader's state that follows the reader's lifecycle and its page flips.
 */
public interface Model {

    void onDestroy();

    void onIntent(Intent intent, Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /**
     * Called on each flip before the reader moves; returns true when the model wants to show
     * something before the page flipped to.
     */
    boolean onPageFlip(Direction direction);
}
