/*
 * Maps each class to one IndexHolder in a ConcurrentHashMap, so threads can register and look up
 * concurrently; a second register for the same class replaces the holder, and an unregistered
 * class yields null.
 */
package ru.pelraro.data.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Класс хранит в себе ссылки на индексы для каждого класса
 *
 */
public class IndexManager {
    private Map<Class<?>, IndexHolder> indexHolders;

    public IndexManager() {
        indexHolders = new ConcurrentHashMap<Class<?>, IndexHolder>();
    }

    public <T, ID> void register(Class<T> clazz, IndexHolder<ID, T> holder) {
        indexHolders.put(clazz, holder);
    }

    public <T> IndexHolder getHolder(Class<T> clazz) {
        return indexHolders.get(clazz);
    }
}
