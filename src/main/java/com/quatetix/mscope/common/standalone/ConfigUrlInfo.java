/*
 * Splits a configuration URL into a base of protocol, host, port and path, plus the decoded value
 * of its id query parameter. It later reads the update URL from a configuration set on it, so
 * setConfiguration must come before getUpdateUrl.
 */
package com.quatetix.mscope.common.standalone;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The configuration URL given on the command line, such as http://host:port/config?id=REF.
 */
public class ConfigUrlInfo {
    private final URL url;
    private final String id;
    private StandaloneConfiguration configuration;

    public ConfigUrlInfo(String argument) {
        try {
            URL full = new URL(argument);
            // Rebuilding from parts drops the query and any fragment. A port of -1, meaning none
            // was given, passes through unchanged.
            url = new URL(full.getProtocol(), full.getHost(), full.getPort(), full.getPath());
            id = parameter(full.getQuery(), "id");
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid configuration URL: " + argument, e);
        }
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                // Only the first pair starting with name= counts. A bare "id" without = is
                // skipped, "id=" yields an empty id, and with no match the id is null.
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    public URL getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public void setConfiguration(StandaloneConfiguration configuration) {
        this.configuration = configuration;
    }

    public String getUpdateUrl() {
        return configuration.getParameter("update.url");
    }
}
