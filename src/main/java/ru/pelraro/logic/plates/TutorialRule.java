/*
 * Shows a plate only while no edit-mode tutorial is pending and the tutorial has not yet been
 * shown; events are ignored.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.presentation.EventsAcceptor;

public class TutorialRule implements ShowRule {
    @Override
    public boolean isShown(Context context) {
        TutorialManager tutorialManager = TutorialManager.getInstance(context);
        if (tutorialManager.isEditModeTutorialNeeded()) {
            return false;
        }
        return !tutorialManager.isTutorialShown();
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
    }
}
