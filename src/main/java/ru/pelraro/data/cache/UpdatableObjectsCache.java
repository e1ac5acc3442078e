/*
 * An ORMLite ObjectCache that is also NotificationLockable and accepts one or several
 * CacheObjectHolder instances registered per class.
 */
package ru.pelraro.data.cache;

import com.j256.ormlite.dao.ObjectCache;

import java.util.Collection;

public interface UpdatableObjectsCache extends ObjectCache, NotificationLockable {

    <ID, T> void register(Class<T> clazz, CacheObjectHolder<ID, T> holder);

    <ID, T> void registerAll(Class<T> clazz, Collection<CacheObjectHolder<ID, T>> holders);

}
