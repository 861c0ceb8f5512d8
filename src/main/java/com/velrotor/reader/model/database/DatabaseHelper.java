package com.velrotor.reader.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.CatalogID;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's database: the downloaded issues with their state, their sections and their ads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "reader.db";
    private static final int VERSION = 1;

    public static final String TABLE_CATALOGS = "catalogs";
    public static final String TABLE_SECTIONS = "sections";
    public static final String TABLE_ADS = "ads";

    private static DatabaseHelper sInstance;

    public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CATALOGS + " (customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " folder_id TEXT, pages INTEGER, partial_content TEXT, PRIMARY KEY (customer, catalog))");
        db.execSQL("CREATE TABLE " + TABLE_SECTIONS + " (customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " page INTEGER NOT NULL, title TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ADS + " (folder_id TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " ad_id INTEGER NOT NULL, page INTEGER, image TEXT, shown INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADS);
        onCreate(db);
    }

    /**
     * The record, or null when it was never downloaded.
     */
    public CatalogID getCatalog(String customer, int catalog) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT folder_id, pages, partial_content FROM "
                + TABLE_CATALOGS + " WHERE customer = ? AND catalog = ?", new String[]{customer, String.valueOf(catalog)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new CatalogID(customer, cursor.getString(0), catalog, cursor.getInt(1),
                    AbstractCatalogData.PartialContent.valueOf(cursor.getString(2)));
        } finally {
            cursor.close();
        }
    }

    public void saveCatalog(AbstractCatalogData data, AbstractCatalogData.PartialContent partialContent) {
        ContentValues values = new ContentValues();
        values.put("customer", data.getCustomer());
        values.put("catalog", data.getCatalog());
        values.put("folder_id", data.getFolderId());
        values.put("pages", data.getPages());
        values.put("partial_content", partialContent.name());
        getWritableDatabase().insertWithOnConflict(TABLE_CATALOGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the sections by the given first pages and titles.
     */
    public void saveSections(String customer, int catalog, List<Integer> pages, List<String> titles) {
        SQLiteDatabase db = getWritableDatabase();
        String[] key = {customer, String.valueOf(catalog)};
        db.beginTransaction();
        try {
            db.delete(TABLE_SECTIONS, "customer = ? AND catalog = ?", key);
            for (int i = 0; i < pages.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("customer", customer);
                values.put("catalog", catalog);
                values.put("page", pages.get(i));
                values.put("title", titles.get(i));
                db.insert(TABLE_SECTIONS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The first pages of the sections.
     */
    public List<Integer> getSectionPages(String customer, int catalog) {
        return queryIntegers("SELECT page FROM " + TABLE_SECTIONS + " WHERE customer = ? AND catalog = ? ORDER BY page",
                customer, String.valueOf(catalog));
    }

    /**
     * The first column of the query's rows as integers.
     */
    public List<Integer> queryIntegers(String sql, String... args) {
        List<Integer> values = new ArrayList<Integer>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }
}
