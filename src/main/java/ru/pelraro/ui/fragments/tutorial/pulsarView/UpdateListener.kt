/*
 * Callback that animations call when a new frame needs redrawing.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

interface UpdateListener {
    fun onUpdate()
}
