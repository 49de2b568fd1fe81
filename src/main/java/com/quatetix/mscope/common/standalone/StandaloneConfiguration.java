/*
 * Holds a base URL and an id. On load it fetches the base URL with id appended as a query
 * parameter and reads the response as Java properties. getParameter returns null for absent names
 * and before any load.
 */
package com.quatetix.mscope.common.standalone;

import com.quatetix.mscope.common.http.UrlParameters;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The configuration, a properties document, read from the configuration server.
 */
public class StandaloneConfiguration {
    private final URL url;
    private final String id;
    private final Properties parameters = new Properties();

    public StandaloneConfiguration(URL url, String id) {
        this.url = url;
        this.id = id;
    }

    public void load() throws IOException {
        try (InputStream in = UrlParameters.append(url, new ImmutableNameValuePair("id", id)).openStream()) {
            // A second load adds to or overwrites earlier entries without clearing them.
            parameters.load(in);
        }
    }

    public String getParameter(String name) {
        return parameters.getProperty(name);
    }
}
