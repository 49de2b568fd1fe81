package com.quatetix.mscope.common.media;

import java.net.URL;

public class MediaResources {
    /**
     * The URL of a classpath resource, or null when there is none.
     */
    public static URL getUrl(String name) {
        return MediaResources.class.getClassLoader().getResource(name);
    }
}
