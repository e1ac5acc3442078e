/*
 * Contract between the tutorial logic and the mail list: list lifecycle calls drive the presenter,
 * and View is what it calls back to show, hide or update the swipe and edit-mode tutorials.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.os.Bundle;

public interface MailsTutorialPresenter {
    void release();

    void checkTutorials();

    void hideCurrentTutorial();

    void saveState(Bundle outState);

    interface View {
        void showSwipeTutorial(TutorialDesignType quickActionsDesignType);

        void showEditModeTutorial(TutorialManager.EditModeTutorialType editModeTutorialType);

        void hideTutorial(boolean notifyClosed);

        void hideEditModeTutorial(TutorialManager.EditModeTutorialType editModeTutorialType);

        boolean isEditModeActive();

        void startEditMode();

        void updateEditModeTutorial();

        void dismissEditModeTutorial();

        void refreshSwipeTutorial();

        void dismissSwipeTutorial();
    }
}
