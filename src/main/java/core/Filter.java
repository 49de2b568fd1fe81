/*
 * Decides for one item whether it passes; subclasses give the rule.
 */
package core;

public abstract class Filter<T> {
    public abstract boolean accept(T item);
}
