/*
 * Contract for event filters: apply maps an item to the form passed on, and addConstraint
 * registers text rules that an implementation may use or ignore.
 */
package ru.pelraro.util.log;

/**
 * Decides what becomes of an item (a log event) under the constraints added to it.
 */
public interface FilteringStrategy<T> {

    T apply(T item);

    void addConstraint(Constraint constraint);

    /**
     * A rule for sensitive data: returns the text with the data it guards replaced, or the same
     * text when there is nothing to replace.
     */
    interface Constraint {

        String apply(String text);
    }
}
