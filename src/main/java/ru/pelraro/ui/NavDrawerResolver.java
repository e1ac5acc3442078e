package ru.pelraro.ui;

/**
 * Opens or closes the sections of the navigation drawer.
 */
public interface NavDrawerResolver {

    void showFolders();

    void showSettings();

    void showAccounts();

    void closeDrawer();

}
