package ru.pelraro.ui;

/**
 * Opens or closes the navigation drawer.
 */
public interface NavDrawerResolver {

    void openNavigationDrawer();

    void closeNavigationDrawer();

}
