/*
 * Receives long presses with the pressed item and its view, both nullable.
 */
package ru.pelraro.ui.fragments.adapter

import android.view.View

interface OnItemLongClickListener<V> {
    fun onItemLongClick(item: V?, view: View?)
}
