/*
 * Fields shared by a listed issue (Provisional) and its stored record (CatalogID). Subclasses fill
 * the protected fields, and this class only exposes them. It is Serializable so that issues can
 * travel in intents and saved state.
 */
package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * What an issue (a catalog) and its database record share: whose it is, its folder, its number
 * and its page count.
 */
public abstract class AbstractCatalogData implements Serializable {

    /**
     * How much of an issue is on the device: Partial while it downloads, Full once all of it is.
     */
    public enum PartialContent {
        Partial, Full
    }

    /**
     * Subclasses fill these directly, so there is no setter.
     */
    protected String customer;
    protected String folderId;
    protected int catalog;
    protected int pages;

    public String getCustomer() {
        return customer;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getCatalog() {
        return catalog;
    }

    public int getPages() {
        return pages;
    }
}
