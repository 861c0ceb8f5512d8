/*
 * A FrameLayout that shows one ad at a time in a WebView. loadAd hands an AdRequestTask to a
 * single executor thread shared by all instances. The result comes back to the main thread through
 * HANDLER, is checked for the no-campaign marker, is parsed for size hints in a "<!--cx ...-->"
 * comment and is loaded into a new WebView. The page can report its size through the JavaScript
 * object "AdView"; onMeasure and onLayout then keep the ad's aspect ratio, centre the WebView and,
 * when autoScale is set, call the page's window.scale. With a positive refresh interval, loadAd
 * schedules itself again on mRefreshHandler, and resume, pause and destroy control that loop.
 */
package com.altetra.android.display;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The AdView is an extension of the Android FrameLayout class.
 * <p>
 * To display Altetra ads on your application screens, you add an {@link AdView} to your layout.
 * 
 * <pre> private static final String TEST_URL = "..."; private AdView adView;
 * 
 *     public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
 *     adView = (AdView) findViewById(R.id.my_adview); // Request Ad AdRequest request = new AdRequest.Builder() .setBaseUrl(TEST_URL) .build(); adView.loadAd(request); } </pre>
 * 
 * </p>
 * 
 */
public final class AdView extends FrameLayout {

    private static final String TAG = LogUtils.makeLogTag(AdView.class);

    /**
     * Manifest meta-data key; when it is true, http and https links open in a BrowserDialog
     * instead of an external app.
     */
    private static final String META_DATA_USE_INTERNAL_BROWSER = "com.altetra.android.display.USE_INTERNAL_BROWSER";
    private static final int DEFAULT_PRELOAD_COUNT = 0;
    private static final int DEFAULT_REFRESH_INTERVAL = 0;
    /**
     * When the page reports a size below both of these limits, the view is hidden; see
     * AdViewBridge.
     */
    static final int MIN_WIDTH = 40;
    static final int MIN_HEIGHT = 40;
    /**
     * These are static, so every AdView shares one main-thread handler and one worker thread, and
     * requests from all instances run one at a time in the order they were submitted.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    private final boolean useInternalBrowser;
    private final String userAgent;
    private final String usi;

    /**
     * This handler is separate from HANDLER, so refresh callbacks can be removed without touching
     * posted layout or creative work.
     */
    private final Handler mRefreshHandler = new Handler(Looper.getMainLooper());
    private final RefreshRunnable mRefreshRunnable = new RefreshRunnable();

    private BrowserDialog browserDialog;
    private AdListener listener;
    private AdCache storage;
    private AdRequest request;
    private WebView webView;
    /**
     * The size of the WebView inside this view, worked out in onMeasure and used by onLayout and
     * scaleAd; 0 means not yet known.
     */
    private int webViewWidth;
    private int webViewHeight;

    private int mPreloadCount = DEFAULT_PRELOAD_COUNT;
    /**
     * A value of zero or less disables the refresh loop at the next loadAd.
     */
    private int mRefreshIntervalSeconds = DEFAULT_REFRESH_INTERVAL;
    /**
     * Becomes true once loadAd runs with a positive interval. pause leaves it set so resume can
     * restart the loop, and only destroy clears it.
     */
    private boolean mIsRunning = false;

    /**
     * Counts the size reports from the page since the last reset.
     */
    private int measureAdIterations = 0;
    /**
     * The ad's own size, taken from the creative's hints or from the page's report; null when
     * unknown.
     */
    private Integer adWidth = null;
    private Integer adHeight = null;
    private boolean autoScale = false;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        useInternalBrowser = ContextUtils.getBooleanMetaData(context, META_DATA_USE_INTERNAL_BROWSER, false);
        // A temporary WebView supplies the default user agent, which is sent with every ad
        // request.
        userAgent = new WebView(context).getSettings().getUserAgentString();
        usi = ContextUtils.getUDID(context);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        mRefreshIntervalSeconds = array.getInt(R.styleable.AdView_refreshInterval, mRefreshIntervalSeconds);
        mPreloadCount = array.getInt(R.styleable.AdView_preloadCount, mPreloadCount);

        String baseUrl = ContextUtils.getString(context, array, R.styleable.AdView_baseUrl);
        String campaignId = ContextUtils.getString(context, array, R.styleable.AdView_campaignId);
        String contentUnitId = ContextUtils.getString(context, array, R.styleable.AdView_contentUnitId);
        array.recycle();

        // The ad loads at once only when the layout supplies a base URL; otherwise the caller must
        // call loadAd.
        if (!TextUtils.isEmpty(baseUrl)) {
            AdRequest request = new AdRequest.Builder()
                    .setBaseUrl(baseUrl)
                    .setCampaignId(campaignId)
                    .setContentUnitId(contentUnitId)
                    .build();

            loadAd(request);
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * onLoadCreative exposes this to page scripts as the object "AdView".
     */
    static class AdViewBridge {
        private AdView mAdView;

        AdViewBridge(AdView adView) {
            this.mAdView = adView;
        }

        @JavascriptInterface
        public void setAdSize(int width, int height) {
            LogUtils.LOGD(TAG, "Measured ad size: " + width + "x" + height);

            // Both sides must be positive and under 40 to hide the ad: 30x30 hides it, while
            // 30x300 or 0x0 does not. Otherwise the counter advances only in this branch, so the
            // first five reports always apply, and later ones apply only when no size is stored or
            // the size differs.
            if ((width > 0 && width < MIN_WIDTH) && (height > 0 && height < MIN_HEIGHT)) {
                // Hide ad view and report an error if the ad view is too small
                mAdView.hideAd();
            } else if (mAdView.measureAdIterations++ < 5
                    || mAdView.adWidth == null || mAdView.adHeight == null
                    || mAdView.adWidth != width || mAdView.adHeight != height) {
                // After the first measurements, only a changed size triggers a new layout
                mAdView.setAdSize(width, height);
                // The layout request is posted after setAdSize's post on the same main-thread
                // handler, so onMeasure already sees the new size.
                mAdView.postRequestLayout();
            }
        }
    }

    private void hideAd() {
        HANDLER.post(new Runnable() {

            @Override
            public void run() {
                // Only a visible view is hidden and reported, so repeated small-size reports give
                // a single INVALID_AD_SIZE error until the view is shown again.
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                    onError(AdRequest.ERROR_CODE_INVALID_AD_SIZE);
                }
            }
        });
    }

    private void setAdSize(final int width, final int height) {
        // The bridge calls in on its own thread; onMeasure and onLayout read the size on the UI
        // thread, so it is set there
        HANDLER.post(new Runnable() {

            @Override
            public void run() {
                adWidth = width;
                adHeight = height;
            }
        });
    }

    private void postRequestLayout() {
        HANDLER.post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public final void loadAd(final AdRequest request) {
        this.request = request;
        // A new cache object is made for each load, keyed by the request's base URL, campaign and
        // content unit.
        this.storage = new AdCache(getContext(), request);

        // These must be set before buildUrl runs, because the query starts with eas_uid and the
        // download sends the user agent.
        request.setUserAgent(userAgent);
        request.setUsi(usi);

        // A missing base URL reports INVALID_REQUEST at once and fetches nothing, but the refresh
        // below is still scheduled.
        if (request.getBaseUrl() == null) {
            onError(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            LogUtils.LOGD(TAG, "Load ad [requestUrl=" + request.buildUrl() + "]");

            EXECUTOR.submit(new AdRequestTask(getContext(), storage, request, mPreloadCount) {

                @Override
                public void onResult(String source) {
                    // onResult runs on the executor thread; only the creative display is posted to
                    // the main thread.
                    LogUtils.LOGD(TAG, "Load ad result: " + source);

                    if (source != null) {
                        if (!checkNoMatchingCampaign(source)) {
                            final Creative creative = parseCreative(source);
                            HANDLER.post(new Runnable() {

                                @Override
                                public void run() {
                                    onLoadCreative(creative);
                                }
                            });
                        }
                    } else {
                        // A null result can come from, for example, a failed assembly. This error
                        // and the task's own errors reach listener.onError on the executor thread,
                        // not on the main thread.
                        onError(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    AdView.this.onError(errorCode);
                }
            });
        }

        if (mRefreshIntervalSeconds > 0) {
            mIsRunning = true;
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
            // Removing first leaves only one pending refresh. For example, an interval of 30 posts
            // the next load after 30000 ms, and that load posts the one after it.
            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshIntervalSeconds * 1000);
        }
    }

    private void onError(final int errorCode) {
        LogUtils.LOGE(TAG, "Error [errorCode=" + errorCode + "]");
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    private void reset() {
        measureAdIterations = 0;
        adWidth = null;
        adHeight = null;
        webViewWidth = 0;
        webViewHeight = 0;
        // autoScale goes back to true here, and onLoadCreative replaces it with the creative's
        // hint right after.
        autoScale = true;
    }

    private boolean checkNoMatchingCampaign(final String creative) {
        try {
            // The marker is matched as literal text anywhere in the response. A match reports
            // NO_MATCHING_CAMPAIGN, hides the view and keeps the creative from being shown.
            Pattern pattern = Pattern.compile("<!-- No matching campaign -->");
            Matcher matcher = pattern.matcher(creative);
            if (matcher.find()) {
                onError(AdRequest.ERROR_CODE_NO_MATCHING_CAMPAIGN);

                // hide ad view if no matching campaign is found
                HANDLER.post(new Runnable() {

                    @Override
                    public void run() {
                        if (getVisibility() == View.VISIBLE) {
                            setVisibility(View.GONE);
                        }
                    }
                });
                // Returning true tells onResult to skip parsing and display.
                return true;
            }
        } catch (Exception e) {
            LogUtils.LOGW(TAG, e.getMessage(), e);
        }

        return false;
    }

    private Creative parseCreative(String source) {
        Creative creative = new Creative(source);

        try {
            // Only the first "<!--cx ...-->" comment is read, and its content is split into
            // name=value pairs on ";".
            Pattern pattern = Pattern.compile("<!--cx\\s+?(.*?)\\s*?-->");
            Matcher matcher = pattern.matcher(source);

            if (matcher.find() && matcher.groupCount() > 0) {
                String[] params = matcher.group(1).split(";");
                for (String s : params) {
                    // Only the text between the first and the second "=" becomes the value, and
                    // all spaces are removed from names and values. Example: "<!--cx width=300;
                    // height=250; autoScale=false -->" gives width 300, height 250 and autoScale
                    // false.
                    String[] nameValue = s.split("=");
                    if (nameValue.length > 1) {
                        String key = nameValue[0].replaceAll(" ", "");
                        String value = nameValue[1].replaceAll(" ", "");

                        if (key.equalsIgnoreCase("autoScale")) {
                            // Any value other than "true", in any letter case, gives false.
                            creative.autoScale = Boolean.parseBoolean(value);
                        }

                        if (key.equalsIgnoreCase("width")) {
                            // null is passed as the fallback value for text that does not parse.
                            creative.width = StringUtils.parseInteger(value, null);
                        }

                        if (key.equalsIgnoreCase("height")) {
                            creative.height = StringUtils.parseInteger(value, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the hints read so far are kept and the creative is still returned.
            LogUtils.LOGW(TAG, e.getMessage(), e);
        }

        return creative;
    }

    public boolean isLoaded() {
        // This becomes true as soon as a creative is being shown, before its page has finished
        // loading.
        return webView != null;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.LOGD(TAG, "onPageFinished [url=" + url + "]");

            // The page's scripts are in place by now, so the onMeasure that follows can ask the
            // page for its size.
            postRequestLayout();

            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            onOpen(Uri.parse(url));
            // Returning true keeps every link out of the ad's WebView. onOpen decides what to do,
            // and schemes it does not list are dropped.
            return true;
        }
    };

    void onOpen(final Uri uri) {
        String scheme = uri.getScheme();
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
            if (useInternalBrowser) {
                // The dialog is built in a runnable posted to this view's message queue.
                post(new Runnable() {

                    @Override
                    public void run() {
                        browserDialog = new BrowserDialog(getContext(), uri);
                        browserDialog.show();
                    }
                });
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because getContext() may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        } else if (TextUtils.equals("tel", scheme)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            getContext().startActivity(intent);
        } else if (TextUtils.equals("sms", scheme)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            getContext().startActivity(intent);
        }
    }

    private void onLoadCreative(Creative creative) {
        // Sizes from the previous ad are cleared before the new creative's hints are applied.
        reset();

        // cleanup before adding new webview
        if (webView != null) {
            // The old WebView is detached and destroyed before the new one is added, so only one
            // WebView ever holds the bridge.
            removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        webView = new WebView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(webView, layoutParams);

        // This undoes any earlier hiding caused by a small size or by a missing matching campaign.
        setVisibility(View.VISIBLE);

        adWidth = creative.width;
        adHeight = creative.height;
        autoScale = creative.autoScale;

        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Gives the page an "AdView" object whose setAdSize feeds the measured size back to this
        // view.
        webView.addJavascriptInterface(new AdViewBridge(this), "AdView");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // The request URL serves as the base, so relative paths in the creative resolve against
        // it.
        webView.loadDataWithBaseURL(request.buildUrl(), creative.source, "text/html", "UTF-8", null);
    }

    private static class Creative {
        Integer width = null;
        Integer height = null;
        /**
         * autoScale defaults to true, so a creative without hints is sized by measurement instead
         * of simply filling the view.
         */
        boolean autoScale = true;
        String source;

        Creative(String source) {
            this.source = source;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This measures the children first; the size set at the end replaces this view's own
        // measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = 0;
        int h = 0;
        webViewWidth = 0;
        webViewHeight = 0;

        if (webView != null) {
            // Ad size is not known, just display it
            if (adWidth == null && adHeight == null && autoScale == false) {
                w = MeasureSpec.getSize(widthMeasureSpec);
                h = MeasureSpec.getSize(heightMeasureSpec);
                webViewWidth = w;
                webViewHeight = h;
            } else {
                // An unknown or zero size asks the page to measure itself. The answer arrives
                // later through the bridge, and until then w and h stay 0, so the view measures
                // 0x0.
                if (adWidth == null || adHeight == null || adWidth == 0 || adHeight == 0) {
                    measureAd();
                }

                if (adWidth != null && adHeight != null) {
                    // Match parent width
                    w = MeasureSpec.getSize(widthMeasureSpec);
                    webViewWidth = w;
                    if (adWidth != 0 && adHeight != 0) {
                        // Set height based on ad's aspect ratio
                        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                            h = MeasureSpec.getSize(heightMeasureSpec);
                        } else {
                            // Example: a width of 1080 and a 320x50 ad give h = 1080 * 50 / 320 =
                            // 168, with the fraction cut off.
                            h = (int) (w * ((double) adHeight / adWidth));
                        }
                        webViewHeight = (int) (webViewWidth * ((double) adHeight / adWidth));

                        // With an exact height of 100, the ratio height of 168 is too tall, so the
                        // WebView becomes 100 high and 100 * 320 / 50 = 640 wide.
                        if (webViewHeight > h) {
                            // Size to fit container
                            webViewHeight = h;
                            webViewWidth = (int) (webViewHeight * ((double) adWidth / adHeight));
                        }
                    }
                }
            }
        }

        LogUtils.LOGD(TAG, "setMeasuredDimension: " + w + "x" + h);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (webView != null && webView.getParent() == this) {
            // Centres the WebView: in a 1080x100 view, a 640x100 WebView spans 220 to 860
            // horizontally. super.onLayout is not called, so other children are not laid out here.
            webView.layout((getWidth() - webViewWidth) / 2, (getHeight() - webViewHeight) / 2,
                    (getWidth() + webViewWidth) / 2, (getHeight() + webViewHeight) / 2);

            // webViewWidth is nonzero while autoScale is set only after onMeasure has seen both ad
            // sizes, so adWidth is non-null inside scaleAd.
            if (webViewWidth != 0 && webViewHeight != 0 && autoScale) {
                scaleAd();
            }
        }
    }

    private void measureAd() {
        LogUtils.LOGD(TAG, "measureAd");

        // Runs the page's window.measure function; any size it finds comes back only through the
        // bridge's setAdSize.
        webView.loadUrl("javascript:window.measure()");
    }

    private void scaleAd() {
        LogUtils.LOGD(TAG, "scaleAd");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The WebView's width, converted with the display metrics, is divided by the ad's width.
        // If that conversion gives 320 for a 320-wide ad, the page gets window.scale(1.0).
        double scale = ContextUtils.toDensityIndependentPixels(webViewWidth, metrics) / (double) adWidth;
        webView.loadUrl(String.format("javascript:window.scale(%s)", scale));
    }

    public void resume() {
        if (mIsRunning) {
            mRefreshHandler.removeCallbacks(mRefreshRunnable);

            // With an ad loaded, the next load waits a full interval; with none loaded, it starts
            // at once.
            int delay = isLoaded() ? mRefreshIntervalSeconds * 1000 : 0;
            mRefreshHandler.postDelayed(mRefreshRunnable, delay);
        }
    }

    public void pause() {
        if (mIsRunning) {
            // mIsRunning stays true so that resume can schedule the loop again.
            mRefreshHandler.removeCallbacks(mRefreshRunnable);
        }
    }

    public void setRefreshInterval(int seconds) {
        // The new value is read the next time loadAd or resume schedules a refresh; a refresh
        // already pending keeps its delay.
        mRefreshIntervalSeconds = seconds;
    }

    public int getPreloadCount() {
        return mPreloadCount;
    }

    public void setPreloadCount(int count) {
        // Negative counts become 0, so a fetch always makes at least one request.
        mPreloadCount = Math.max(0, count);
    }

    boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending refreshes stop when the view leaves the window, and resume starts them again.
        pause();

        super.onDetachedFromWindow();
    }

    public void destroy() {
        if (browserDialog != null && browserDialog.isShowing()) {
            browserDialog.dismiss();
        }

        if (webView != null) {
            reset();
            removeAllViews();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (mIsRunning) {
            // Passing null removes every callback and message on this handler, including pending
            // refreshes.
            mRefreshHandler.removeCallbacksAndMessages(null);
        }

        mIsRunning = false;
    }

    public void refresh() {
        // Reloads with the last request, which gets a new cache object over the same directory.
        loadAd(request);
    }

    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            refresh();
        }
    }
}
