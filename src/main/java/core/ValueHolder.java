/*
 * A value source whose value can also be replaced.
 */
package core;

public interface ValueHolder<T> extends ValueSource<T> {
    void set(T value);
}
