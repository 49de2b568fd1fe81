/*
 * Supplies the current value on each get.
 */
package core;

public interface ValueSource<T> {
    T get();
}
