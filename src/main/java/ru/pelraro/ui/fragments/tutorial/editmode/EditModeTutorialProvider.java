package ru.pelraro.ui.fragments.tutorial.editmode;

/**
 * Reports whether the edit-mode tutorial should be shown now.
 */
public interface EditModeTutorialProvider {
    boolean isEditModeTutorialNeeded();
}
