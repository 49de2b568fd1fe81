package support;

/**
 * What a store holds, or nothing.
 */
public class StoredValue<T> {
    private final T value;

    public StoredValue(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
