package ru.pelraro.ui.navigation

import ru.pelraro.ui.navigation.shared.SharedDrawerNavigator

/**
 * Facade that encapsulates functionality required for choosing drawer design mechanic.
 * @see DrawerDelegate
 * @see SharedDrawerNavigator
 */
class CompositeDrawerNavigator(
    private val navigator: SharedDrawerNavigator,
    private val drawerDelegate: DrawerDelegate
) : DrawerDelegate by drawerDelegate, SharedDrawerNavigator by navigator
