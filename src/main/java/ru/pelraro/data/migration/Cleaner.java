package ru.pelraro.data.migration;

/**
 * Clean-up step that AbstractCleanUpFactory registers for a database version.
 */
public interface Cleaner {
}
