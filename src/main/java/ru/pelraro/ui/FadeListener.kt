/*
 * Callback pair for receiving fade-in and fade-out notifications.
 */
package ru.pelraro.ui

interface FadeListener {

    fun onFadeIn()

    fun onFadeOut()
}
