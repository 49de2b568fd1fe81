/*
 * Treats null and the zero-length string alike as empty, but not whitespace.
 */
package com.quatetix.mscope.common.media;

public class TextChecks {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
