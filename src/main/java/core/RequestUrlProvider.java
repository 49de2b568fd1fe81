package core;

public interface RequestUrlProvider<R> {
    /**
     * Null when there is nothing to request.
     */
    RequestUrl<R> createUrl(R request);
}
