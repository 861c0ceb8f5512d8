/*
 * The stored record of an issue, which also records how much of it is on the device.
 */
package com.velrotor.reader.model.content;

/**
 * An issue's database record.
 */
public class CatalogID extends AbstractCatalogData {

    /**
     * Partial while the issue is downloading, Full once all of it is on the device.
     */
    private final PartialContent partialContent;

    public CatalogID(String customer, String folderId, int catalog, int pages, PartialContent partialContent) {
        this.customer = customer;
        this.folderId = folderId;
        this.catalog = catalog;
        this.pages = pages;
        this.partialContent = partialContent;
    }

    public PartialContent getPartialContent() {
        return partialContent;
    }
}
