/*
 * Holds an ad request's base URL and query parameters, which are filled only through the nested
 * Builder, plus the user agent and device id that AdView sets before loading. The Builder splits
 * any query string in the base URL into the parameter map. buildUrl later joins everything back
 * into the request URL, always leading with eas_uid and moving EASLink and EASClick to the end.
 * getCampaignId and getContentUnitId read the "camp" and "cu" entries, which AdCache uses to name
 * its storage.
 */
package com.altetra.android.display;

import java.util.HashMap;
import java.util.Map;

/**
 * The Altetra ad request.
 * <p/>
 * This class enables definition of targeting information which is reported back to Altetra in order to receive relevant ads.
 * <p/>
 * To get Altetra Ad for an Android application, a Altetra Ad request is created with a set of request parameters and an instance of {@link AdView} to use.
 * 
 * <pre> public class BannerExample extends Activity { private static final String TEST_URL = "..."; private AdView adView;
 * 
 *     Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.main);
 *     adView = (AdView) findViewById(R.id.my_adview); // Request Ad AdRequest request = new AdRequest.Builder() .setBaseUrl(TEST_URL) .build(); adView.loadAd(request); } } </pre>
 */
public final class AdRequest {

    private static final String TAG = LogUtils.makeLogTag(AdRequest.class);

    /**
     * Indicates that the Ad loading or display encountered an unexpected internal error.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    /**
     * Indicates that an invalid Ad request is made: e.g. missing basics parameters such as Base URL
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /**
     * Indicates connection problems to the Altetra servers.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    /**
     * Indicates that the Ad server has no inventory (eg. no campaign is matching the request) for the Ad request.
     */
    public static final int ERROR_CODE_NO_MATCHING_CAMPAIGN = 3;
    /**
     * Indicates that the measured ad size is invalid or too small for display
     */
    public static final int ERROR_CODE_INVALID_AD_SIZE = 4;

    private String baseUrl;
    private String usi;
    private String userAgent;
    /**
     * Parameters are keyed by name in a HashMap, so apart from the fixed first and last entries
     * the query order is not fixed. Values may be null, since setCampaignId and setContentUnitId
     * store whatever they are given.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * easLink and easClick are set as a side effect of buildQueryString and keep their values
     * between calls.
     */
    private String easLink;
    private String easClick;

    private AdRequest() {
        // Do not let outsiders create an instance
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCampaignId() {
        return params.get("camp");
    }

    public String getContentUnitId() {
        return params.get("cu");
    }

    public String get(String key) {
        return params.get(key);
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    void setUsi(String usi) {
        this.usi = usi;
    }

    String getUserAgent() {
        return userAgent;
    }

    String getUsi() {
        return usi;
    }

    String buildUrl() {
        // baseUrl must be non-null here; AdView.loadAd checks it before it calls buildUrl.
        StringBuilder builder = new StringBuilder(baseUrl);
        // The query is joined with "&" when the base URL still holds a "?", and with "?"
        // otherwise.
        builder.append((baseUrl.contains("?") ? "&" : "?") + buildQueryString());
        return builder.toString();
    }

    private String buildQueryString() {
        StringBuilder builder = new StringBuilder();
        // usi is appended unchanged, so before setUsi runs this gives "eas_uid=null".
        builder.append("eas_uid=" + usi);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Keys match without regard to case, so "easlink" is also moved to the end and
                // written again as "EASLink".
                if (key.equalsIgnoreCase("EASLink")) {
                    easLink = value;
                } else if (key.equalsIgnoreCase("EASClick")) {
                    easClick = value;
                } else if (value != null) {
                    builder.append("&" + key + "=" + value);
                }

            }
            // Example: params {camp=5, EASLink=x} with usi "u" give "eas_uid=u&camp=5&EASLink=x".
            if (easLink != null) {
                builder.append("&EASLink=" + easLink);
            }
            if (easClick != null) {
                builder.append("&EASClick=" + easClick);
            }
        }
        return builder.toString();
    }

    /**
     * Builder class for {@link AdRequest} objects.
     */
    public static final class Builder {

        private AdRequest request;

        public Builder() {
            request = new AdRequest();
        }

        /**
         * Builds an {@link AdRequest} with the specified attributes.
         */
        public AdRequest build() {
            // build returns the same instance the builder keeps changing, so setter calls made
            // after build still alter that request.
            return request;
        }

        public Builder setBaseUrl(String baseUrl) {
            int k = baseUrl.indexOf("?");

            if (k != -1) {
                String queryString = baseUrl.substring(k + 1);
                request.baseUrl = baseUrl.substring(0, k);

                // Both "&" and ";" separate pairs, and each pair is split only at its first "=",
                // so a value may itself contain "=".
                String[] p = queryString.split("[;&]");
                for (String s : p) {
                    String[] keyValue = s.split("=", 2);
                    // Pairs with an empty name, such as those produced by "&&" or "=x", are
                    // skipped.
                    if (keyValue[0].length() > 0) {
                        String key = keyValue[0];
                        String value = keyValue.length == 2 ? keyValue[1] : "";
                        set(key, value);
                    }
                }
            } else {
                request.baseUrl = baseUrl;
            }

            return this;
        }

        public Builder setCampaignId(String campaignId) {
            request.params.put("camp", campaignId);
            return this;
        }

        public Builder setContentUnitId(String contentUnitId) {
            request.params.put("cu", contentUnitId);
            return this;
        }

        /**
         * A later call with the same key replaces the earlier value, including a key parsed from
         * the base URL.
         */
        public Builder set(String key, String value) {
            request.params.put(key, value);
            return this;
        }

        public Builder setAll(Map<String, String> params) {
            request.params.putAll(params);
            return this;
        }
    }
}
