/*
 * Holds one email service's presentation data: background theme, service name, drawable icon, its
 * stable domain list and optional text.
 */
package ru.pelraro.ui.auth.universal

import androidx.annotation.DrawableRes
import ru.pelraro.auth.LoginBackgroundTheme

data class LogoItem(
    val theme: LoginBackgroundTheme,
    val service: String,
    @DrawableRes val icon: Int,
    val stableDomains: List<String>,
    val text: String = ""
)
