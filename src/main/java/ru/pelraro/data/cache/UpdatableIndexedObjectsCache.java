/*
 * Adds registration of a class together with an IndexHolder, which may be null.
 */
package ru.pelraro.data.cache;

import androidx.annotation.Nullable;

public interface UpdatableIndexedObjectsCache extends UpdatableObjectsCache {

    <ID, T> void registerIndexed(Class<T> clazz, @Nullable IndexHolder<ID, T> holder);

}
