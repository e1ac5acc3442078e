/*
 * Single callback for passing on a new login background theme.
 */
package ru.pelraro.ui.auth.universal.authDesign

import ru.pelraro.auth.LoginBackgroundTheme

interface ChangeThemeResolver {
    fun changeTheme(theme: LoginBackgroundTheme)
}
