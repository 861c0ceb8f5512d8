/*
 * Gathers string constants that a sender uses to put a value into an intent or bundle and a
 * receiver uses to read it back, so both sides name the same entry. Only the exact string value
 * counts at runtime, and the comparison is case-sensitive. These are compile-time constants, which
 * Java copies into every class that uses them. Changing a value therefore needs those classes
 * recompiled, and anything already stored under the old string is no longer found. One int
 * constant that is not a key sits among them.
 */
package com.velrotor.reader.activityhelper;

/**
 * Keys for attaching objects to an intent and getting them out again.
 */
public interface Keys {

    /**
     * Fields of an interface are always public, static and final, so these modifiers change
     * nothing, and a class that implements Keys can use the names without qualification. Most
     * values begin with the app's package, which keeps them apart from plainly named extras in the
     * same intent.
     */
    public static final String EDITION = "com.velrotor.reader.model.content.edition";
    public static final String LINK = "com.velrotor.reader.link";
    public static final String PASSWORD = "com.velrotor.reader.password";
    public static final String PROVISIONAL = "com.velrotor.reader.provisional";
    public static final String MESSAGE = "com.velrotor.reader.message";
    public static final String THEME = "com.velrotor.reader.theme";
    public static final String SUBSCRIPTION_MESSAGE = "com.velrotor.reader.subscription_message";
    public static final String TIME = "com.velrotor.reader.time";
    public static final String ARTICLE = "com.velrotor.reader.article";
    public static final String ARTICLE_REF_ID = "com.velrotor.reader.article_refid";
    public static final String SECTION = "com.velrotor.reader.section";
    public static final String TITLE = "com.velrotor.reader.title";
    public static final String CLASS_NAME = "com.velrotor.reader.class_name";
    public static final String REVERSE_GALLERY = "com.velrotor.reader.reverse_gallery";
    /**
     * The three URI_TARGET values differ only in their last segment, so all three can be set in
     * one intent without overwriting each other.
     */
    public static final String URI_TARGET_PACKAGE = "com.velrotor.reader.uri.target.package";
    public static final String URI_TARGET_CUSTOMER = "com.velrotor.reader.uri.target.customer";
    public static final String URI_TARGET_PROVISIONAL= "com.velrotor.reader.uri.target.provisional";
    public static final String CUSTOMER_PREFIX = "com.velrotor.reader.customer_prefix";
    public static final String PAGE = "com.velrotor.reader.page";
    public static final String QUERY = "com.velrotor.reader.query";
    public static final String HEIGHT = "com.velrotor.reader.height";
    public static final String WIDTH = "com.velrotor.reader.width";
    public static final String SCROLL = "com.velrotor.reader.scroll";
    public static final String IMAGE_CONTAINER= "com.velrotor.reader.image_container";
    public static final String SHOWING_PROGRESS = "com.velrotor.reader.showing_progress";
    public static final String STARTING="com.velrotor.reader.starting";
    /**
     * This value has no .reader segment, like those of IS_ARCHIVE_ENABLED and
     * STRUCTURE_FIRST_START. Rewriting it to match the others would make entries stored under the
     * current string unreadable.
     */
    public static final String EMEDIATE_PARCELABLE_STATE = "com.velrotor.emediate_parcelable_state";
    public static final String RSS_LIST_ITEM = "com.velrotor.reader.fragments.rss_list_item";
    public static final String RSS_IMAGE_ITEM = "com.velrotor.reader.rss_image_item";
    public static final String SEARCH_LOCAL="com.velrotor.reader.search.local";
    public static final String IS_DIALOG = "com.velrotor.reader.is_dialog";
    public static final String CANCELABLE = "com.velrotor.reader.cancelable";
    public static final String BUY_BUTTON_CLICKED = "com.velrotor.reader.auth.buy.button.clicked";
    public static final String BILLING_SUPPORTED = "com.velrotor.reader.billing_supported";
    public static final String TEXT_SIZE = "com.velrotor.reader.text_size";
    /**
     * The upper-case WAIT_TIME at the end is part of the key, so a lower-case spelling would
     * address a different entry.
     */
    public static final String WAIT_TIME = "com.velrotor.reader.WAIT_TIME";
    public static final String SELECTED_CATEGORY = "com.velrotor.reader.selected_category";
    public static final String ACTION_BAR_TITLE = "com.velrotor.reader.action_bar_title";
    public static final String ICON_ID = "com.velrotor.reader.icon_id";
    public static final String LAYOUT_VALUE = "com.velrotor.reader.layout_value";
    public static final String LAYOUT_ITEM_VALUE = "com.velrotor.reader.item.layout_value";
    public static final String TITLE_VIEW_ID = "com.velrotor.reader.title_view_id";
    public static final String TITLE_ID = "com.velrotor.reader.title_id";
    public static final String INTENT_ACTION_OPEN = "com.velrotor.reader.open";
    public static final String DAY = "com.velrotor.reader.day";
    public static final String MONTH = "com.velrotor.reader.month";
    public static final String YEAR = "com.velrotor.reader.year";
    public static final String POSITIVE_ID = "com.velrotor.reader.positive_id";
    public static final String NEGATIVE_ID = "com.velrotor.reader.negative_id";
    public static final String DIALOG_TAG = "com.velrotor.reader.dialog_tag";
    public static final String MESSAGE_ID = "com.velrotor.reader.message_id";
    public static final String SECTION_OBJECT = "com.velrotor.reader.section_object";
    /**
     * Only this value ends with an underscore, so any text appended to it stays apart from the
     * fixed part. Writer and reader then have to append the same text.
     */
    public static final String SERIALIZABLE_OBJECT = "com.velrotor.reader.serializable_object_";
    /**
     * Though its value ends in _false, this is just a key: what is stored under it is set by the
     * caller, not by the string.
     */
    public static final String OVERRIDE_LANDSCAPE = "com.velrotor.reader.fragments.override_landscape_false";
    public static final String AD_SHOWN = "com.velrotor.reader.ad_shown";
    public static final String AD_SHOWN_EMEDIATE = "com.velrotor.reader.emediate_showing";
    public static final String PAGE_WATCHED_IN_PORTRAIT = "com.velrotor.reader.page_watched_in_portrait";
    public static final String SEARCH_RESULT = "com.velrotor.reader.search_archive_result";
    public static final String SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";
    /**
     * This key, RESULT_COUNT, SHOW_SEARCH_RESULT and ROW_FOUND carry no package prefix. Putting
     * another extra with the same short name into the same bundle replaces the earlier value.
     */
    public static final String RESULT_FOUND = "result_found";
    public static final String RESULT_COUNT = "result_count";
    public static final String SHOW_SEARCH_RESULT = "show_search_result";
    public static final String SPREAD_SEARCH = "com.velrotor.reader.SPREAD_SEARCH";
    public static final String ROW_FOUND = "row_found";
    public static final String IS_PAGE_BAR_SHOWING= "com.velrotor.reader.is_page_bar_showing";
    public static final String BOOKMARKS_SYNC_TIME = "com.velrotor.reader.bookmarks_sync_time";
    public static final String SHOW_ACTION_BAR = "com.velrotor.reader.show_action_bar";
    public static final String HIT_ZONE_INDICATOR = "com.velrotor.reader.show_hit_zone_indicator";
    public static final String ARTICLE_SHOW_FULLSCREEN_BUTTON = "com.velrotor.reader.article.show.fullscreen.button";
    public static final String IS_ARCHIVE_ENABLED = "com.velrotor.is_archive_enable";
    public static final String KIOSK_TAB_NUMBER = "com.velrotor.reader.kiosk_tab_number";
    public static final String KIOSK_START_DATE = "com.velrotor.reader.kiosk_start_date";
    public static final String IS_STARTED_FROM_NOTIFICATION = "com.velrotor.reader.is_started_from_notification";
    public static final String STYLE = "com.velrotor.reader.style";
    public static final String FOLDER_ID = "com.velrotor.reader.folder_id";
    public static final String ARCHIVE_RESULT_LIST = "com.velrotor.reader.archive_result_list";

    public static final String PAGE_BAR_BOTTOM = "com.velrotor.reader.page_bar_bottom";
    /**
     * This constant is an int, not a string, so it cannot name an extra. If it is used as a
     * notification id, posting again with the same id replaces the shown notification instead of
     * adding a second one.
     */
    public static final int GOOGLE_CLOUD_NOTIFICATION_ID = 1337;
    public static final String URL = "com.velrotor.reader.url";
    public static final String ACTIVITY_RESULT = "com.velrotor.reader.activity.result";
    public static final String SELECTED_POSITION = "com.velrotor.reader.selected_position";
    public static final String PUSH_NOTIFICATION_MESSAGE = "com.velrotor.reader.push_notification_message";
    public static final String STRUCTURE_FIRST_START = "com.velrotor.structure_first_start";

    public static final String SHOW_TITLE = "com.velrotor.reader.show_title";

    /**
     * A boolean to indicate if articles should be used
     */
    public static final String HAS_ARTICLES = "com.velrotor.reader.has_article";

    public static final String CATALOG = "com.velrotor.reader.catalog";

    public static final String TAB_BAR_BUTTON_ID = "com.velrotor.reader.tab_bar_button_id";

    /**
     * Its value differs from that of LINK, so an intent can carry both entries at once.
     */
    public static final String LINK_FALLBACK = "com.velrotor.reader.link_fallback";
}
