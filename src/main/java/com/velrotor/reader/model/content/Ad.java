package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrotor.reader.R;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An interstitial ad of an issue: an image shown between pages, either in turn with the issue's
 * other ads or, when it has a page, when that page is hit.
 */
public class Ad implements Serializable {

    private final int id;
    private final Integer page;
    private final String image;

    public Ad(int id, Integer page, String image) {
        this.id = id;
        this.page = page;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    /**
     * The path of the ad's image on the device.
     */
    public String getImage() {
        return image;
    }

    /**
     * Replaces the ads.
     */
    public static void saveAds(DatabaseHelper helper, String folderId, int catalog, List<Ad> ads) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(DatabaseHelper.TABLE_ADS, "folder_id = ? AND catalog = ?", new String[]{folderId, String.valueOf(catalog)});
            for (Ad ad : ads) {
                ContentValues values = new ContentValues();
                values.put("folder_id", folderId);
                values.put("catalog", catalog);
                values.put("ad_id", ad.id);
                values.put("page", ad.page);
                values.put("image", ad.image);
                db.insert(DatabaseHelper.TABLE_ADS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * With specific set, the ad of the given page (any ad when page is null); without it, the
     * issue's ads that have no page. Returns the query's selection; its arguments go to args.
     */
    private static String selection(String folderId, int catalog, Integer page, boolean specific, List<String> args) {
        args.add(folderId);
        args.add(String.valueOf(catalog));
        String where = "folder_id = ? AND catalog = ?";
        if (!specific) {
            where += " AND page IS NULL";
        } else if (page != null) {
            where += " AND page = ?";
            args.add(String.valueOf(page));
        }
        return where;
    }

    /**
     * The ad to show: the given page's ad when specific, else the least shown of the ads shown in
     * turn, which then counts as shown once more. Null when there is none.
     */
    public static Ad getNextInterstitialToShow(DatabaseHelper helper, String folderId, int catalog,
                                               Context context, Integer page, boolean specific) {
        List<String> args = new ArrayList<String>();
        String where = selection(folderId, catalog, page, specific, args);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT rowid, ad_id, page, image FROM " + DatabaseHelper.TABLE_ADS
                + " WHERE " + where + " ORDER BY shown, rowid LIMIT 1", args.toArray(new String[0]));
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            db.execSQL("UPDATE " + DatabaseHelper.TABLE_ADS + " SET shown = shown + 1 WHERE rowid = ?",
                    new Object[]{cursor.getLong(0)});
            return new Ad(cursor.getInt(1), cursor.isNull(2) ? null : cursor.getInt(2), cursor.getString(3));
        } finally {
            cursor.close();
        }
    }

    /**
     * How many page flips pass between two interstitials.
     */
    public static int getInterstitialFrequency(Context context) {
        return context.getResources().getInteger(R.integer.interstitial_frequency);
    }

    /**
     * True when the issue has an ad of the kind that page and specific select.
     */
    public static boolean showInterstitials(DatabaseHelper helper, String folderId, int catalog,
                                            Context context, Integer page, boolean specific) {
        List<String> args = new ArrayList<String>();
        String where = selection(folderId, catalog, page, specific, args);
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + DatabaseHelper.TABLE_ADS
                + " WHERE " + where, args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The pages that have an ad of their own.
     */
    public static List<Integer> getAdSpecificPages(DatabaseHelper helper, String folderId, int catalog, Context context) {
        return helper.queryIntegers("SELECT DISTINCT page FROM " + DatabaseHelper.TABLE_ADS
                + " WHERE folder_id = ? AND catalog = ? AND page IS NOT NULL", folderId, String.valueOf(catalog));
    }
}
