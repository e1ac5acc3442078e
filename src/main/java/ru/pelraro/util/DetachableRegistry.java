package ru.pelraro.util;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.Detachable;

/**
 * Keeps detached objects under an integer id so that a later screen can take them back by that id.
 *
 * @param <T> the type of the registered objects
 */
public interface DetachableRegistry<T> {

    /**
     * @return the id under which the object can be taken back with {@link #unregister(Integer)}
     */
    Integer register(T object);

    /**
     * Takes the object registered under the id out of the registry.
     *
     * @return the object, or null when nothing is registered under the id
     */
    @Nullable
    Detachable<?> unregister(Integer id);
}
