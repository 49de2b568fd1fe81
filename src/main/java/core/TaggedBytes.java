/*
 * Pairs downloaded bytes with a tag; the array is stored and returned without copying.
 */
package core;

public class TaggedBytes<T> implements TaggedResult<T> {
    private final byte[] bytes;
    private final T tag;

    public TaggedBytes(byte[] bytes, T tag) {
        this.bytes = bytes;
        this.tag = tag;
    }

    @Override
    public T getTag() {
        return tag;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
