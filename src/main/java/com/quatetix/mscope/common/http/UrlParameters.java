/*
 * Adds one URL-encoded name=value pair to a URL's query. It starts the query with ? when there is
 * none and joins with & otherwise.
 */
package com.quatetix.mscope.common.http;

import com.quatetix.mscope.common.util.ImmutableNameValuePair;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlParameters {
    /**
     * Returns the URL with name=value, URL-encoded, added to its query.
     */
    public static URL append(URL url, ImmutableNameValuePair parameter) {
        String separator = url.getQuery() == null ? "?" : "&";
        try {
            return new URL(url, url.getFile() + separator
                    + URLEncoder.encode(parameter.getName(), StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
