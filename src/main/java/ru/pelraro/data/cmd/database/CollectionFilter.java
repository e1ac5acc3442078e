/*
 * An in-memory filter for rows a database command has already loaded; callers use the returned
 * collection.
 */
package ru.pelraro.data.cmd.database;

import java.util.Collection;

/**
 * Filters rows already loaded from the database. The result may be the given collection itself.
 */
public interface CollectionFilter<T> {

    Collection<T> filter(Collection<T> collection);
}
