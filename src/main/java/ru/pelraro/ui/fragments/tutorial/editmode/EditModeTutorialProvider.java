package ru.pelraro.ui.fragments.tutorial.editmode;

/**
 * Reports whether the edit-mode tutorial is currently showing.
 */
public interface EditModeTutorialProvider {
    boolean isEditModeTutorialShowing();
}
