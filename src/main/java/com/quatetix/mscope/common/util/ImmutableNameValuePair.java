/*
 * A fixed name and value. Here it is used for URL query parameters, and neither string is checked.
 */
package com.quatetix.mscope.common.util;

public class ImmutableNameValuePair {
    private final String name;
    private final String value;

    public ImmutableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
