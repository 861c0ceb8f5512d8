/*
 * Fetches one issue from the content server and records it on the device. run calls download,
 * which reads the issue description, marks the issue Partial, stores the page images, sections and
 * ads, and only then marks it Full. On success, run can post the opening of the reader to the
 * activity's handler, and in every case it posts the hiding of the spinner there. All network
 * calls block, so run must not execute on the main thread.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.net.Uri;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads issues from the content server.
 */
public class DownloaderService {

    private static final String TAG = DownloaderService.class.toString();

    /**
     * Downloads the issue's pages in the screen's image size, its sections and its ads to the
     * device and the database; the record is Partial meanwhile and Full at the end. Then, with
     * openOnSuccess, the issue opens at the page. The spinner stops either way. Pages already on
     * the device are kept unless forceDownload is set. No purchase flow runs here, so
     * billingSupported changes nothing.
     */
    public static class StartDownloadService implements Runnable {
        private final AbstractServerActivity activity;
        private final Provisional provisional;
        private final int page;
        private final boolean forceDownload;
        private final boolean openOnSuccess;

        public StartDownloadService(AbstractServerActivity activity, Provisional provisional, boolean billingSupported,
                                    int page, boolean forceDownload, boolean openOnSuccess) {
            this.activity = activity;
            this.provisional = provisional;
            this.page = page;
            this.forceDownload = forceDownload;
            this.openOnSuccess = openOnSuccess;
        }

        @Override
        public void run() {
            try {
                download(activity.getApplicationContext());
                if (openOnSuccess) {
                    // The activity's handler runs this on the thread that created the activity,
                    // where the next screen can be started.
                    activity.getHandler().post(new SpreadActivity.StartSpreadActivity(
                            activity, provisional, null, page, null));
                }
            } catch (IOException e) {
                // JSON errors reach this catch as well, because download rethrows them as
                // IOException.
                L.e(TAG, "Download of catalog " + provisional.getCatalog() + " failed: " + e.getMessage());
            } finally {
                // Sits in finally so the spinner is hidden after success and after failure alike.
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setSpinnerState(false);
                    }
                });
            }
        }

        private void download(Context context) throws IOException {
            DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
            try {
                // The description is fetched before anything is saved, so if this call fails no
                // record is written.
                JSONObject issue = new JSONObject(NetworksUtility.get(contentUri(context, "issue").toString()));
                // Written before any file is stored, so a download that stops midway leaves a
                // Partial record behind.
                helper.saveCatalog(provisional, AbstractCatalogData.PartialContent.Partial);

                Bitmaps size = Screen.getImageID(context.getResources());
                // Page numbers run from 1 to getPages inclusive; when getPages is 0, nothing is
                // downloaded.
                for (int number = 1; number <= provisional.getPages(); number++) {
                    File file = provisional.getPageFile(context, size, number);
                    // A file that already exists is complete, because NetworksUtility.download
                    // only creates it by renaming a finished copy.
                    if (forceDownload || !file.isFile()) {
                        // Yields, for example, the server URL plus
                        // /page?customer=...&catalog=...&page=3&size=<size name>, with customer
                        // and catalog added first by contentUri.
                        NetworksUtility.download(contentUri(context, "page")
                                .appendQueryParameter("page", String.valueOf(number))
                                .appendQueryParameter("size", size.getName()).toString(), file);
                    }
                }

                JSONArray sections = issue.getJSONArray("sections");
                List<Integer> sectionPages = new ArrayList<Integer>();
                List<String> sectionTitles = new ArrayList<String>();
                // Each section needs both a page and a title; if either is missing, a
                // JSONException is thrown and the download ends as an IOException.
                for (int i = 0; i < sections.length(); i++) {
                    sectionPages.add(sections.getJSONObject(i).getInt("page"));
                    sectionTitles.add(sections.getJSONObject(i).getString("title"));
                }
                helper.saveSections(provisional.getCustomer(), provisional.getCatalog(), sectionPages, sectionTitles);

                JSONArray adList = issue.getJSONArray("ads");
                List<Ad> ads = new ArrayList<Ad>();
                for (int i = 0; i < adList.length(); i++) {
                    JSONObject ad = adList.getJSONObject(i);
                    // Stored as <customer>/<catalog>/ads/<id>.png under the files directory. Ad
                    // images are fetched again on every run, whatever forceDownload says.
                    File image = new File(context.getFilesDir(), provisional.getCustomer() + "/"
                            + provisional.getCatalog() + "/ads/" + ad.getInt("id") + ".png");
                    NetworksUtility.download(ad.getString("image"), image);
                    // A JSON null page becomes a null Integer instead of making getInt throw.
                    ads.add(new Ad(ad.getInt("id"), ad.isNull("page") ? null : ad.getInt("page"), image.getPath()));
                }
                Ad.saveAds(helper, provisional.getFolderId(), provisional.getCatalog(), ads);

                // Reached only after every step above has succeeded.
                helper.saveCatalog(provisional, AbstractCatalogData.PartialContent.Full);
            } catch (JSONException e) {
                throw new IOException("Bad issue description: " + e.getMessage());
            }
        }

        /**
         * The content server's URL of this issue's path.
         */
        private Uri.Builder contentUri(Context context, String path) {
            // Reads the base URL from the content_server_url resource and adds the path segment
            // and the issue's customer and catalog query parameters.
            return Uri.parse(context.getString(R.string.content_server_url)).buildUpon()
                    .appendPath(path)
                    .appendQueryParameter("customer", provisional.getCustomer())
                    .appendQueryParameter("catalog", String.valueOf(provisional.getCatalog()));
        }
    }
}
