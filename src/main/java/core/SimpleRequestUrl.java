/*
 * Immutable RequestUrl that returns the request and URL given to its constructor, without checks
 * or copies.
 */
package core;

import java.net.URL;

public class SimpleRequestUrl<R> implements RequestUrl<R> {
    private final R request;
    private final URL url;

    public SimpleRequestUrl(R request, URL url) {
        this.request = request;
        this.url = url;
    }

    @Override
    public R getRequest() {
        return request;
    }

    @Override
    public URL getUrl() {
        return url;
    }
}
