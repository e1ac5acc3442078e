/*
 * Contract for a screen that shows an optional error or resets.
 */
package ru.pelraro.ui.auth

interface ScreenState {
    fun showError(error: String?)
    fun reset()
}
