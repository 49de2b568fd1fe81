package core;

/**
 * The header fields of an HTTP response.
 */
public interface ResponseHeaders {
    String getHeader(String name);
}
