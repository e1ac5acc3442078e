/*
 * Three read-only getters, with the folders as a long array; it offers no way to change the
 * context.
 */
package ru.pelraro.logic.content;

/**
 * What an editor needs to know about the selection it works on besides the ids: the folders the
 * items are in, whether newsletters are among them and whether the operation comes from a search.
 */
public interface EditOperationContext {

    long[] getFolders();

    boolean hasNewsletters();

    boolean isSearchContext();
}
