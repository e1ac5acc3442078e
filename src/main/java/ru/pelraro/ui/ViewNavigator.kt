/*
 * Lets a screen say whether going up is allowed and then navigate up.
 */
package ru.pelraro.ui

interface ViewNavigator {
    val isNavigateUpAllowed: Boolean
    fun navigateUp()
}
