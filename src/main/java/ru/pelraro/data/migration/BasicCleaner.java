/*
 * When printed, every clean-up step shows the simple name of its concrete class.
 */
package ru.pelraro.data.migration;

/**
 * Base of the clean-up steps; its subclasses name what they clean up after.
 */
public class BasicCleaner implements Cleaner {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
