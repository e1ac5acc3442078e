/*
 * Returns an editor for threads with given ids.
 */
package ru.pelraro.logic.content;

/**
 * Operations on threads of the current folder.
 */
public interface ThreadManager {

    Editor<? extends Editor<?>> getThreadEditor(String[] ids);
}
