/*
 * Supplies both the listener and the provider needed to run the edit-mode tutorial.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;

public interface EditModeTutorialResolver {

    EditModeTutorialListener getEditModeTutorialListener();

    EditModeTutorialProvider getEditModeTutorialProvider();

}
