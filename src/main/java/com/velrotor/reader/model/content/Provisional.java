/*
 * Lists an issue's data as the content server gives it and finds its page images in app storage.
 * getProvisionals fetches the folder's issue list as JSON and turns each entry into a Provisional.
 * getPageFile maps a page and image size to a file path, and checkPageExists uses it to tell
 * whether an issue's first pages are all stored.
 */
package com.velrotor.reader.model.content;

import android.content.Context;
import android.net.Uri;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bias;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.utilities.NetworksUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An issue as the content server lists it. Its pages are stored on the device per image size.
 */
public class Provisional extends AbstractCatalogData {

    private String title;
    private String frontPage;

    /**
     * Asks the content server for the issues of the customer's folder published from startDate on
     * (all of them when startDate is null).
     */
    public static List<Provisional> getProvisionals(Context context, String customer, String folderId,
                                                    String startDate, Bias bias) throws IOException {
        // Builds content_server_url plus "/issues?customer=…&folder=…", with "&start=…" added only
        // when a start date is given.
        Uri.Builder uri = Uri.parse(context.getString(R.string.content_server_url)).buildUpon()
                .appendPath("issues")
                .appendQueryParameter("customer", customer)
                .appendQueryParameter("folder", folderId);
        if (startDate != null) {
            uri.appendQueryParameter("start", startDate);
        }
        List<Provisional> provisionals = new ArrayList<Provisional>();
        try {
            // getInt and getString throw on a missing field, so one bad entry fails the whole
            // list.
            JSONArray issues = new JSONArray(NetworksUtility.get(uri.build().toString()));
            for (int i = 0; i < issues.length(); i++) {
                JSONObject issue = issues.getJSONObject(i);
                Provisional provisional = new Provisional();
                provisional.customer = customer;
                provisional.folderId = folderId;
                provisional.catalog = issue.getInt("catalog");
                provisional.pages = issue.getInt("pages");
                provisional.title = issue.getString("title");
                provisional.frontPage = issue.getString("cover");
                provisionals.add(provisional);
            }
        } catch (JSONException e) {
            // JSON errors are wrapped as IOException, so callers handle a single failure type.
            throw new IOException("Bad issue list: " + e.getMessage());
        }
        return provisionals;
    }

    public String getTitle() {
        return title;
    }

    public String getOnlineFrontPage() {
        return frontPage;
    }

    /**
     * The file that keeps page `page` of this issue in the given image size.
     */
    public File getPageFile(Context context, Bitmaps size, int page) {
        // Customer "c", catalog 12, LARGE and page 4 give files/c/12/large/4.png under the app's
        // files directory.
        return new File(context.getFilesDir(),
                customer + "/" + catalog + "/" + size.getName() + "/" + page + ".png");
    }

    /**
     * True when all of the first `pages` pages are stored in the given image size.
     */
    public boolean checkPageExists(Context context, int pages, Bitmaps size) {
        // Pages are numbered from 1, so the checked pages are 1 through pages.
        for (int page = 1; page <= pages; page++) {
            if (!getPageFile(context, size, page).isFile()) {
                return false;
            }
        }
        // With pages 0 or less the loop checks nothing, and the result is false.
        return pages > 0;
    }
}
