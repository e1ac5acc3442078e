/*
 * Lists the views a plate binds into; closeButton and plateTitle are nullable because a layout may
 * lack them.
 */
package ru.pelraro.ui.fragments.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

interface PlateHolder {
    val closeButton: View?
    val enableButton: Button
    val cancelButton: Button
    val plateImage: ImageView
    val plateText: TextView
    val plateTitle: TextView?
}
