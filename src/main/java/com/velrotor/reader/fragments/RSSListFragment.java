/*
 * onCreateView builds the list and starts loadFeed. An AsyncTask fetches the feed text through
 * NetworksUtility and parses it in the background. onPostExecute then replaces the items and sets
 * a new adapter on the list, on the UI thread. A tap looks up the tapped item by position and
 * passes it to the delegate. The delegate and item layout should be set before the view is
 * created, because a tap and the rows read the fields at the time they happen.
 */
package com.velrotor.reader.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The news list: the items of the RSS feed at rss_feed_url, loaded off the UI thread, in rows of
 * the item layout. A tap on an item goes to the delegate.
 */
public class RSSListFragment extends Fragment {

    /**
     * Class.toString gives "class " followed by the full class name, so the tag carries that
     * prefix.
     */
    private static final String TAG = RSSListFragment.class.toString();

    public static class RSSItem {
        public String title;
        public String link;
        public String date;
    }

    private KioskActivity.RSSListFragmentDelegate delegate;
    private int itemLayout = R.layout.kiosk_rss_list_item;
    private final List<RSSItem> items = new ArrayList<RSSItem>();
    private ListView listView;

    public void setRSSListFragmentDelegate(KioskActivity.RSSListFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no delegate set, taps are ignored.
                if (delegate != null) {
                    delegate.onItemSelected(items.get(position));
                }
            }
        });
        // Each time the view is created, the feed is fetched again.
        loadFeed(getString(R.string.rss_feed_url));
        return listView;
    }

    void loadFeed(final String url) {
        new AsyncTask<Void, Void, List<RSSItem>>() {
            @Override
            protected List<RSSItem> doInBackground(Void... params) {
                try {
                    return parse(NetworksUtility.get(url));
                } catch (IOException | XmlPullParserException e) {
                    // A failed fetch or parse gives an empty list, so the list is shown empty
                    // rather than left as it was.
                    L.e(TAG, "Feed not loaded: " + e.getMessage());
                    return new ArrayList<RSSItem>();
                }
            }

            @Override
            protected void onPostExecute(List<RSSItem> result) {
                // The fragment may have been detached while the feed loaded; it then has no
                // activity to build the adapter with, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // The same list object backs the adapter, so it is refilled in place.
                items.clear();
                items.addAll(result);
                listView.setAdapter(new ArrayAdapter<RSSItem>(getActivity(), itemLayout, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled rows are reused, and a new row is inflated only when there is
                        // none to reuse.
                        View row = convertView != null ? convertView
                                : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
                        ((TextView) row.findViewById(R.id.rss_item_title)).setText(getItem(position).title);
                        ((TextView) row.findViewById(R.id.rss_item_date)).setText(getItem(position).date);
                        return row;
                    }
                });
            }
        }.execute();
    }

    /**
     * Collects one RSSItem per item element, reading title, link and pubDate with nextText. Child
     * tags are only read inside an item, so a channel's own title is skipped. For
     * <channel><title>Feed</title><item><title>A</title><link>u</link></item></channel> the result
     * is one item with title A, link u and a null date; other child tags are ignored.
     */
    static List<RSSItem> parse(String feed) throws XmlPullParserException, IOException {
        List<RSSItem> result = new ArrayList<RSSItem>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(feed));
        RSSItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                item = new RSSItem();
            } else if (event == XmlPullParser.START_TAG && item != null) {
                String name = parser.getName();
                if (name.equals("title")) {
                    item.title = parser.nextText();
                } else if (name.equals("link")) {
                    item.link = parser.nextText();
                } else if (name.equals("pubDate")) {
                    item.date = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                result.add(item);
                item = null;
            }
        }
        return result;
    }
}
