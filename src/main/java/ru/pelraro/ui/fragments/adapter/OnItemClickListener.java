/*
 * Click callback receiving the clicked item of type V and its View.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

public interface OnItemClickListener<V> {
    void onItemClick(V item, View view);
}
