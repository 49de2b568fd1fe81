/*
 * Bytes of one downloaded result plus the tag identifying it.
 */
package core;

public interface TaggedResult<T> {
    T getTag();

    byte[] getBytes();
}
