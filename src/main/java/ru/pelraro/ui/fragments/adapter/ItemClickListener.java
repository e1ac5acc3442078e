/*
 * Callback that receives the model of a clicked list item.
 */
package ru.pelraro.ui.fragments.adapter;

public interface ItemClickListener<T> {

    void onItemClick(T model);
}
