/*
 * Stores downloaded ad responses as files in a private app directory that is chosen per request,
 * so each distinct base URL, campaign and content unit gets its own queue. put writes a response
 * to a new file named from the current time. pop reads and deletes the most recently modified
 * file. isEmpty and clear work on the same directory listing. AdCache instances built for an equal
 * key share one directory and its files.
 */
package com.altetra.android.display;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AdCache {

    private static final String TAG = LogUtils.makeLogTag(AdCache.class);

    private final File mCacheDir;

    public AdCache(Context context, AdRequest request) {
        // getDir creates the directory if it does not exist yet, and the key computed below
        // becomes its name.
        mCacheDir = context.getDir(getCacheKey(request), Context.MODE_PRIVATE);
    }

    private String getCacheKey(AdRequest request) {
        String key = request.getBaseUrl()
                + "?camp=" + StringUtils.nullToEmpty(request.getCampaignId())
                + "&cu=" + StringUtils.nullToEmpty(request.getContentUnitId());
        // Masking with 0xFFFFFFFFL turns the signed hash into an unsigned value, and base 36 keeps
        // the name short: a hash of -1 becomes 4294967295, written "1z141z3".
        return Long.toString(key.hashCode() & 0xFFFFFFFFL, Character.MAX_RADIX);
    }

    public String pop() {
        String creative = null;
        List<File> storage = listStorage();
        if (!storage.isEmpty()) {
            // The list is sorted newest first, so pop returns the response stored last, not the
            // oldest one.
            Collections.sort(storage, new LastModifiedComparator());

            File file = storage.get(0);
            try {
                creative = StringUtils.getString(new FileInputStream(file));
            } catch (IOException e) {
                LogUtils.LOGW(TAG, e.getMessage(), e);
            }
            // The file is deleted even when reading it failed, so an unreadable entry is dropped
            // and null is returned.
            file.delete();
        }

        return creative;
    }

    public boolean isEmpty() {
        List<File> files = listStorage();
        return files.isEmpty();
    }

    public int clear() {
        List<File> files = listStorage();
        for (File file : files) {
            file.delete();
        }
        // The count includes every listed file, whether or not its delete succeeded.
        return files.size();
    }

    private List<File> listStorage() {
        File[] creatives = mCacheDir.listFiles();
        // listFiles gives null when the directory is missing or unreadable, and treating that as
        // empty spares the callers a null check.
        return creatives != null ? Arrays.asList(creatives) : Collections.<File>emptyList();
    }

    void put(String input) throws IOException {
        try {
            File file = new File(mCacheDir, generateName());
            writeToFile(input, file);
        } catch (FileNotFoundException e) {
            throw new IOException(e.getMessage());
        }
    }

    void writeToFile(String input, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(input.getBytes());
        } finally {
            out.flush();
            out.close();
        }
    }

    protected String generateName() {
        // The name is the directory name followed by the current time in milliseconds.
        return mCacheDir.getName() + "_" + System.currentTimeMillis();
    }

    // Orders files from the most recently modified to the oldest
    class LastModifiedComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() == rhs.lastModified() ? 0
                    : (lhs.lastModified() < rhs.lastModified() ? 1 : -1);
        }
    }

}
