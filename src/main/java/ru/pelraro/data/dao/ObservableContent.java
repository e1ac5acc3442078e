/*
 * Lets ContentObservers start and stop following some content.
 */
package ru.pelraro.data.dao;

/**
 * Content that ContentObservers can follow until they release it.
 */
public interface ObservableContent {

    void observe(ContentObserver observer);

    void release(ContentObserver observer);
}
