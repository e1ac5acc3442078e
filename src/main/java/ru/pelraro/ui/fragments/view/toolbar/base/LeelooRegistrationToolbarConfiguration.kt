/*
 * Leeloo toolbar configuration for registration that changes only the navigation bar color.
 */
package ru.pelraro.ui.fragments.view.toolbar.base

import android.content.Context

class LeelooRegistrationToolbarConfiguration(appContext: Context) : LeelooToolbarConfiguration(appContext) {

    override fun getNavigationBarColor(): Int {
        return 0
    }
}
