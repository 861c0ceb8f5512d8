/*
 * Contract for the reader's ad pages: which pages get an ad, the fragment for an ad id and page,
 * and hooks to preload and unload.
 */
package com.velrotor.reader.providers;

import android.support.v4.app.Fragment;

/**
 * Supplies the reader's ad pages: which pages get one, and the fragment that shows it.
 */
public interface AdProvider {

    int[] getAdPages();

    Fragment getAdFragment(int id, int page);

    void preload(int page);

    void unload();
}
