package ru.pelraro.ui;

/**
 * Lets a component consume the back press before the default handling.
 */
public interface OnBackPressedCallback {
    /**
     * @return whether the back press was handled
     */
    boolean onBackPressed();
}
