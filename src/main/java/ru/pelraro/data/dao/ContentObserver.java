/*
 * Callback contract for listeners of an ObservableContent.
 */
package ru.pelraro.data.dao;

/**
 * Listener of an ObservableContent; it is told about changes of the content types it returns.
 */
public interface ContentObserver {

    /**
     * The content types this observer follows.
     */
    String[] getContentTypes();

    void onContentChanged();
}
