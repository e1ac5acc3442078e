/*
 * Remembers whether night mode was active when the handler was created, and recreates the activity
 * only when the dark theme config is enabled and that state has since flipped.
 */
package ru.pelraro.util

import android.app.Activity

class DarkThemeStateHandler(
    private val activity: Activity
) {
    private val isDarkThemeAtStart = DarkThemeUtils.isDarkThemeActive(activity)

    private val recreateOnChange = DarkThemeUtils(activity).darkThemeConfig.enabled

    fun recreateIfThemeChanged() {
        if (recreateOnChange && isThemeChanged()) {
            activity.recreate()
        }
    }

    private fun isThemeChanged(): Boolean {
        return DarkThemeUtils.isDarkThemeActive(activity) != isDarkThemeAtStart
    }
}
