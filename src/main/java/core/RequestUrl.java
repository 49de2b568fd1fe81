/*
 * A request paired with the URL that downloads it.
 */
package core;

import java.net.URL;

public interface RequestUrl<R> {
    R getRequest();

    URL getUrl();
}
