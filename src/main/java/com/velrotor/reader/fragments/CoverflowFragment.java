package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.fragments.helper.CoverflowImageAdapter;
import com.velrotor.reader.model.Bias;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for loading the needed data and
 * and getting the layout ready so that the user is able to
 * see provisionals in a way similar to a cover flowing by.
 */
public class CoverflowFragment extends DialogFragment implements
        AdapterView.OnItemClickListener {
    private String startDate;
    private String customer;
    private String folderId;
    private CoverflowImageAdapter adapter;
    private List<Provisional> provisionalList = new ArrayList<Provisional>();
    private HListView listView;
    private AbstractServerActivity activity;

    /**
     * Retrieves all the important attributtes of the layout
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray attributes = activity.obtainStyledAttributes(attrs,
                R.styleable.CoverFlowImageFragment);
        customer = (String) attributes
                .getText(R.styleable.CoverFlowImageFragment_coverflow_customer);
        folderId = (String) attributes
                .getText(R.styleable.CoverFlowImageFragment_coverflow_folderid);
        startDate = (String) attributes
                .getText(R.styleable.CoverFlowImageFragment_coverflow_start_date);
        // Every styled attribute must be read before recycle(), because the TypedArray cannot be
        // used afterwards. An attribute left out of the layout comes back as null.
        attributes.recycle();
    }

    /**
     * The inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coverflow_fragment, container,
                false);
        // This cast only works when the host activity extends AbstractServerActivity.
        // OpenProvisional later relies on this type for its handler and billing calls.
        activity = (AbstractServerActivity) getActivity();

        listView = (HListView) view.findViewById(R.id.coverflow_fragment_hllistview);

        // Data only loads when the layout set both customer and folderId. startDate may still be
        // null and is passed on as it is.
        if (customer != null && folderId != null) {
            loadData(activity, customer, folderId, startDate);
        }

        listView.setOnItemClickListener(this);

        return view;
    }

    /**
     * We load the data with the help of a new AsyncTask
     *
     * @param customer  The customer's name
     * @param folderId  The folder to load provisionals from
     * @param startDate The date to start loading from
     */
    public void loadData(final Context context, final String customer,
                         final String folderId, final String startDate) {
        AsyncTask<Void, Void, List<Provisional>> loadTask = new AsyncTask<Void, Void, List<Provisional>>() {
            @Override
            protected List<Provisional> doInBackground(Void... params) {
                List<Provisional> provisionalList;
                try {
                    provisionalList = Provisional.getProvisionals(context,
                            customer, folderId, startDate, Bias.EMPTY);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null result marks an IOException, so onPostExecute can tell a failed load
                    // apart from an empty one.
                    provisionalList = null;
                }
                return provisionalList;
            }

            @Override
            protected void onPostExecute(List<Provisional> provisionalList) {
                // On failure the previous list and adapter stay in place, and no message is shown.
                if (provisionalList != null) {
                    super.onPostExecute(provisionalList);
                    // The field is replaced together with the adapter, so a click position always
                    // indexes the same list the adapter displays.
                    CoverflowFragment.this.provisionalList = provisionalList;
                    adapter = new CoverflowImageAdapter(context,
                            provisionalList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * If the user clicks on a Provisional, he is redirected to the SpreadActivity where
     * one can read the clicked provisional
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        // Opening from the cover flow always starts at page 1 with an empty article reference.
        // run() executes on a new thread, as its database, file and network checks must not
        // block the screen.
        (new Thread(new OpenProvisional(activity,
                provisionalList.get(position), 1, ""))).start();
    }

    /**
     * This class opens a provisional depending on different factors like,
     * existent downloads, available network connection, type of network connection
     * or a manual download from the server
     */
    public static class OpenProvisional implements Runnable {
        private boolean downloadOnMobileNetwork = false;
        AbstractServerActivity activity;
        Provisional provisional;
        private int startingPage;
        private String articleRefID;

        public OpenProvisional(AbstractServerActivity activity,
                               Provisional provisional, int startingPage, String articleRefID) {
            this.activity = activity;
            this.provisional = provisional;
            this.startingPage = startingPage;
            this.articleRefID = articleRefID;
            extractDownloadOptions(activity);
        }

        private void extractDownloadOptions(Context context) {
            // The preference is read once, in the constructor. If it changes later, an instance
            // that already exists does not see the new value.
            SharedPreferences prefs = context.getSharedPreferences(
                    "reader_preferences", Context.MODE_PRIVATE);
            // When the preference has never been stored, mobile downloads stay off because the
            // field defaults to false.
            downloadOnMobileNetwork = prefs.getBoolean(
                    "download_on_mobile_network",
                    downloadOnMobileNetwork);
        }

        @Override
        public void run() {
            startActivitySpinner(activity);
            Context context = activity.getApplicationContext();
            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
            CatalogID catalog = databaseHelper.getCatalog(
                    provisional.getCustomer(), provisional.getCatalog());

            boolean pageExist = provisional.checkPageExists(context, provisional.getPages(),
                            Screen.getImageID(context.getResources()));
            // A catalog opens directly only when its pages are on the device and it has a database
            // record. A record whose content is not Full is downloaded again with forceDownload
            // set, and opened on success.
            if (pageExist && catalog != null) {
                // 1. Check if the provisional is downloaded completely
                // 2. If it is, open it.
                if (!(catalog.getPartialContent() == AbstractCatalogData.PartialContent.Full)) {
                    startCatalogDownload(activity, provisional, startingPage, true, true);
                } else {
                    // Start SpreadActivity for the given Catalog
                    activity.getHandler().post(new SpreadActivity.StartSpreadActivity(
                            activity,
                            provisional,
                            null,
                            startingPage,
                            articleRefID));
                }
            } else if (NetworksUtility.getConnectionType(context) == ConnectivityManager.TYPE_MOBILE) {
                if (downloadOnMobileNetwork) {
                    // 1. If we are on mobile network and preference allows it, download provisional.
                    startCatalogDownload(activity, provisional, startingPage, false, true);
                    showToastFromBackgroundThread(R.string.download_on_mobile_network,
                            Toast.LENGTH_SHORT);
                } else {
                    // 2. If we are on mobile network and preference doesn't allow it, show toast.
                    showToastFromBackgroundThread(R.string.download_not_start_on_mobile_network,
                            Toast.LENGTH_SHORT);
                    // Branches that start no download stop the spinner here, which ends the
                    // spinner started at the top of run().
                    stopActivitySpinner(activity);
                }
            } else if (NetworksUtility.isNetworkAvailable()) {
                startCatalogDownload(activity, provisional, startingPage, false, true);
            } else {
                // No network is available, at least show a message.
                showToastFromBackgroundThread(R.string.no_network, Toast.LENGTH_SHORT);
                stopActivitySpinner(activity);
            }
        }


        /**
         * Toasts are posted to the activity's handler so they can be shown from any calling
         * thread. Unlike the spinner helpers, this method does not check activity for null.
         */
        private void showToastFromBackgroundThread(final int messageID, final int length) {
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, messageID, length).show();
                }
            });
        }

        private void startActivitySpinner(final AbstractServerActivity activity) {
            /*
			 * Should always be started when this run method is called.
			 */
            if (activity != null) {
                activity.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        activity.setSpinnerState(true);
                    }
                });
            }
        }

        private void stopActivitySpinner(final AbstractServerActivity activity) {
			/*
			 * If the spinner is still active we disable it. If it's not active nothing will happen.
			 */
            if (activity != null) {
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setSpinnerState(false);
                    }
                });
            }

        }


        /**
         * @param forceDownload Should the download be forced
         * @param openOnSuccess Should the provisional be opened once downloaded
         */
        public void startCatalogDownload(AbstractServerActivity activity,
                                         Provisional provisional, int page, boolean forceDownload,
                                         boolean openOnSuccess) {
            (new Thread(new DownloaderService.StartDownloadService(activity,
                    provisional, activity.isBillingSupported(), page, forceDownload,
                    openOnSuccess))).start();
        }
    }

}
