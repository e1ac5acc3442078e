/*
 * Callback a browser list calls with the item the user opened.
 */
package ru.pelraro.filemanager;

/**
 * Told when the user opens an item of a browser list, such as a folder.
 */
public interface BrowserCallbackInterface<T> {

    void onItemOpened(T item);
}
