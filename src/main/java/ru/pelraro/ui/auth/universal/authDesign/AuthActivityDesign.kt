/*
 * Contract for an auth screen's look: its layout, how its background is set up, its first fragment
 * and how a background theme is applied.
 */
package ru.pelraro.ui.auth.universal.authDesign

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import ru.pelraro.auth.LoginBackgroundTheme

interface AuthActivityDesign {
    @get:LayoutRes
    val layoutResId: Int
    fun setupBackground()
    fun createScreenFragment(): Fragment
    fun applyBackgroundTheme(theme: LoginBackgroundTheme)
}
