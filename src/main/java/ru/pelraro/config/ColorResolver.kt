/*
 * Picks a color int for the active light or dark theme. An explicit color for that theme wins when
 * it is set, and the color resource is the fallback. Explicit colors arrive either as ints or as
 * strings parsed at construction. resolveColor needs the fallback resource, while
 * resolveColorOrNull returns null without it.
 */
package ru.pelraro.config

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import ru.pelraro.util.DarkThemeUtils

class ColorResolver {
    @ColorRes
    private val colorRes: Int?
    @ColorInt
    private val lightColor: Int?
    @ColorInt
    private val darkColor: Int?

    constructor(@ColorRes colorRes: Int?, @ColorInt lightColor: Int?, @ColorInt darkColor: Int?) {
        this.colorRes = colorRes
        this.lightColor = lightColor
        this.darkColor = darkColor
    }

    /**
     * No resource is set here, so resolveColor throws unless the active theme's color string was
     * given.
     */
    constructor(lightColor: String?, darkColor: String?) {
        colorRes = null
        this.lightColor = parseColorOrNull(lightColor)
        this.darkColor = parseColorOrNull(darkColor)
    }

    constructor(@ColorRes colorRes: Int?, lightColor: String?, darkColor: String?) {
        this.colorRes = colorRes
        this.lightColor = parseColorOrNull(lightColor)
        this.darkColor = parseColorOrNull(darkColor)
    }

    @ColorInt
    fun resolveColor(context: Context): Int {
        // In dark mode, any set dark color is returned. Otherwise the color
        // resource is used.
        if (DarkThemeUtils.isDarkThemeActive(context)) {
            // Copying the property into a local val lets the null check smart-cast it.
            val darkColor = darkColor
            return if (darkColor != null) {
                darkColor
            } else {
                // The !! throws NullPointerException when both darkColor and colorRes are null.
                ContextCompat.getColor(context, colorRes!!)
            }
        } else {
            // The return inside also exits resolveColor; a null lightColor falls through to the
            // resource lookup below.
            lightColor?.also { return it }
        }
        return ContextCompat.getColor(context, colorRes!!)
    }

    /**
     * Same choice as resolveColor, but it returns null when neither the theme color nor the
     * resource is set.
     */
    @ColorInt
    fun resolveColorOrNull(context: Context): Int? {
        if (DarkThemeUtils.isDarkThemeActive(context)) {
            darkColor?.also { return it }
        } else {
            lightColor?.also { return it }
        }
        return colorRes?.let { ContextCompat.getColor(context, it) }
    }

    companion object {
        /**
         * Null and "" both give null. Other text goes to Color.parseColor, which accepts forms
         * such as "#RRGGBB" and throws IllegalArgumentException on text it cannot parse, so a bad
         * string fails the constructor.
         */
        @ColorInt
        private fun parseColorOrNull(color: String?): Int? =
            (color?.takeIf { it.isNotEmpty() })?.let { Color.parseColor(it) }
    }
}
