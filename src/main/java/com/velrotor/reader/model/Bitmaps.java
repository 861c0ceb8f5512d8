/*
 * The page image sizes, whose lowercase names are used in storage paths.
 */
package com.velrotor.reader.model;

/**
 * The page image sizes that the content server renders; a screen uses one of them.
 */
public enum Bitmaps {
    SMALL, LARGE;

    /**
     * The size's name as the content server's requests and the page storage name it.
     */
    public String getName() {
        // Locale.ROOT keeps the lowercasing the same on every device locale; LARGE always gives
        // "large".
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
