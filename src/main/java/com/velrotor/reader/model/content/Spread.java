/*
 * Immutable entry in the reader's ordered list of places. Equality and hashing use only type and
 * page, so a spread can be found in a list by building a new one from those two values; pageCount
 * plays no part in the match.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * One place of the reader: a spread of pages ("page", from page on, pageCount pages) or an ad page
 * ("interstitial", shown after page, no pages of its own).
 */
public class Spread implements Serializable {

    public static final String TYPE_PAGE = "page";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    private final String type;
    private final int page;
    private final int pageCount;

    public Spread(String type, int page, int pageCount) {
        this.type = type;
        this.page = page;
        this.pageCount = pageCount;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isInterstitial() {
        return TYPE_INTERSTITIAL.equals(type);
    }

    /**
     * Two spreads are the same place when type and page match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Spread)) {
            return false;
        }
        Spread that = (Spread) o;
        return page == that.page && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        // Matches equals: pageCount is left out, so two spreads that differ only in pageCount hash
        // alike.
        return 31 * type.hashCode() + page;
    }
}
