/*
 * Volatile holder: get returns the latest set value, null before any.
 */
package core;

public class SimpleValueHolder<T> implements ValueHolder<T> {
    private volatile T value;

    @Override
    public T get() {
        return value;
    }

    @Override
    public void set(T value) {
        this.value = value;
    }
}
