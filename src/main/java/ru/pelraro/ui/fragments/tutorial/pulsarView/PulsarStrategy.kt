/*
 * Contract for a pulsing drawing: its size, canvas drawing, redraw notification, reset and
 * visibility.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.graphics.Canvas

interface PulsarStrategy {

    val size2: Float

    fun draw(canvas: Canvas)

    fun setUpdateListener(listener: UpdateListener?)

    fun reset()

    fun setVisible(isVisible: Boolean)
}
