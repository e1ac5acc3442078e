/*
 * getProfileCount is the only question asked; the type parameter names the items the adapter
 * holds.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * Answers questions about an adapter's data that its layout helpers need, such as how many
 * profiles a (possibly endlessly repeating) accounts list really holds. T is the item type.
 */
public interface AdapterDataResolver<T> {
    int getProfileCount();
}
