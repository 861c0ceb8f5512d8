/*
 * Small string helpers: null to empty, reading a whole stream into text, and lenient integer
 * parsing with a fallback.
 */
package com.altetra.android.display;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StringUtils {

    private StringUtils() {
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String getString(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies in 4096-byte chunks until read returns -1, which marks the end of the stream.
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded only once all of them are read, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            input.close();
        }
    }

    public static Integer parseInteger(String value, Integer fallback) {
        try {
            // " 42 " gives 42; "4x" throws NumberFormatException and a null value throws
            // NullPointerException, and both are caught so the fallback is returned.
            return Integer.valueOf(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
