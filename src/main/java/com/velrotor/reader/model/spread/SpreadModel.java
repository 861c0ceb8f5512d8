/*
 * Builds, once in the constructor, the ordered list of places an issue is paged through, and
 * tracks the current index into it. Positions are list indexes: getPositionOfPage turns a page
 * number into a position, and getSpread reads the place at a position. remove shifts later indexes
 * down and adjusts the current one.
 */
package com.velrotor.reader.model.spread;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Spread;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's places in order and which one shows. In portrait each page is a spread; in
 * landscape the first page stands alone and the others go two by two. An ad page follows the
 * spread that holds its page.
 */
public class SpreadModel {

    private final CatalogID catalogID;
    private final List<Integer> sectionPages;
    private final List<Spread> spreads = new ArrayList<Spread>();
    private int position;

    public SpreadModel(CatalogID catalogID, boolean landscape, int[] adPages, List<Integer> sectionPages) {
        this.catalogID = catalogID;
        this.sectionPages = sectionPages;
        int page = 1;
        while (page <= catalogID.getPages()) {
            // In landscape with 6 pages the spreads are 1, then 2-3, then 4-5, then 6 alone
            // because it is the last page; with 5 pages the last spread is 4-5. In portrait every
            // count is 1.
            int count = landscape && page > 1 && page < catalogID.getPages() ? 2 : 1;
            spreads.add(new Spread(Spread.TYPE_PAGE, page, count));
            // Every ad page that falls inside the spread just added gets an interstitial right
            // after that spread, in adPages order. Ad pages below 1 or beyond the last page get
            // none.
            for (int adPage : adPages) {
                if (adPage >= page && adPage < page + count) {
                    spreads.add(new Spread(Spread.TYPE_INTERSTITIAL, adPage, 0));
                }
            }
            page += count;
        }
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public int getCount() {
        return spreads.size();
    }

    public Spread getSpread(int position) {
        return spreads.get(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The position of the spread that shows the page.
     */
    public int getPositionOfPage(int page) {
        // Scans backwards, so the last page spread that starts at or before the page wins; with
        // spreads 1, 2-3 and 4-5, page 3 gives the 2-3 spread. Interstitials are skipped.
        for (int i = spreads.size() - 1; i >= 0; i--) {
            Spread spread = spreads.get(i);
            if (!spread.isInterstitial() && spread.getPage() <= page) {
                return i;
            }
        }
        // Pages below 1 fall back to the first position.
        return 0;
    }

    /**
     * The first page of the spread that shows; an ad page gives the page it follows.
     */
    public int getPage() {
        return spreads.get(position).getPage();
    }

    public int getCurrentPageNumber() {
        return getPage();
    }

    public boolean showingOnePage() {
        return spreads.get(position).getPageCount() < 2;
    }

    /**
     * Whether the spread that a flip in that direction shows holds one page at most.
     */
    public boolean showingOnePage(Direction direction) {
        // A target off either end of the list counts as showing one page.
        int target = position + (direction == Direction.NEXT ? 1 : direction == Direction.PREVIOUS ? -1 : 0);
        return target < 0 || target >= spreads.size() || spreads.get(target).getPageCount() < 2;
    }

    public boolean isFirstPageInSection(int page) {
        return sectionPages.contains(page);
    }

    /**
     * Drops the place; the showing position stays on the same spread where it can. Returns false
     * when there was no such place.
     */
    public boolean remove(Spread spread) {
        int index = spreads.indexOf(spread);
        if (index < 0) {
            return false;
        }
        spreads.remove(index);
        // Later items move down by one, so a position after the removed item follows its spread.
        // If the last item is removed while it shows, the position moves back to the new last
        // item.
        if (position > index || position == spreads.size()) {
            position--;
        }
        return true;
    }
}
