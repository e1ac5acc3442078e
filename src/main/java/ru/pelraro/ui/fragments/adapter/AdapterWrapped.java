/*
 * AccountsAdapter implements it with the size of its account list.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * An adapter whose item count another object reads without knowing the adapter itself.
 */
public interface AdapterWrapped {
    int getItemCount();
}
