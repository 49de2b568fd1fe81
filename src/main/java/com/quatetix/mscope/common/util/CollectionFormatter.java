/*
 * Joins the items' string forms with the separator between them. An empty iterable gives an empty
 * string.
 */
package com.quatetix.mscope.common.util;

public class CollectionFormatter {
    public static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
