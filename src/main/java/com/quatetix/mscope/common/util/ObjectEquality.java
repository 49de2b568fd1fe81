/*
 * Null-tolerant equality: two nulls are equal, and null never equals non-null.
 */
package com.quatetix.mscope.common.util;

public class ObjectEquality {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
