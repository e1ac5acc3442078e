/*
 * The callback a hosted screen uses to hide the action bar and to show it again afterwards.
 */
package ru.pelraro.auth;

/**
 * Lets a screen hide the host's action bar while it is shown.
 */
public interface ActionBarController {

    void hideActionBar();

    void showActionBar();
}
