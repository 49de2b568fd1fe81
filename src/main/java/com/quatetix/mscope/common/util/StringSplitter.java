/*
 * Splits text at a literal character and trims each piece.
 */
package com.quatetix.mscope.common.util;

import java.util.regex.Pattern;

public class StringSplitter {
    /**
     * The pieces between separators, each trimmed.
     */
    public static String[] split(String text, char separator) {
        // A limit of -1 keeps trailing empty pieces, so "a, b," gives a, b and an empty piece.
        String[] pieces = text.split(Pattern.quote(String.valueOf(separator)), -1);
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = pieces[i].trim();
        }
        return pieces;
    }
}
