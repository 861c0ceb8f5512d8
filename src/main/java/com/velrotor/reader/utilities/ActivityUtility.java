/*
 * Reads a value that may come either from restored state or from the intent that started the
 * screen.
 */
package com.velrotor.reader.utilities;

import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtility {

    private ActivityUtility() {
    }

    /**
     * The value saved under key in the saved state when there is one, else the intent's extra.
     */
    public static Object get(Intent intent, Bundle savedInstanceState, String key) {
        // A saved state takes precedence even when it lacks the key, so the result is then null
        // and the intent's extra is not read.
        if (savedInstanceState != null) {
            return savedInstanceState.get(key);
        }
        Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null ? extras.get(key) : null;
    }
}
