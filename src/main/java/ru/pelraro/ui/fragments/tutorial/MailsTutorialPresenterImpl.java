/*
 * Decides on each checkTutorials call which tutorial the mail list shows, using flags from
 * TutorialManager. An edit-mode tutorial that is still needed comes first. The swipe tutorial is
 * offered only if no edit-mode tutorial was handled since the last release. tutorialShown stays
 * set until release, so after it is set this presenter no longer offers the swipe tutorial.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.os.Bundle;

import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;

public class MailsTutorialPresenterImpl implements MailsTutorialPresenter {

    private final View view;
    private final TutorialManager tutorialManager;
    private boolean tutorialShown = false;
    private EditModeTutorialProvider editModeProvider;
    private QuickActionsTutorialProvider quickActionsProvider;

    public MailsTutorialPresenterImpl(View view,
                                      EditModeTutorialProvider editModeProvider,
                                      QuickActionsTutorialProvider quickActionsProvider,
                                      TutorialManager tutorialManager) {
        this.view = view;
        this.editModeProvider = editModeProvider;
        this.quickActionsProvider = quickActionsProvider;
        this.tutorialManager = tutorialManager;
    }

    @Override
    public void release() {
        tutorialShown = false;
        editModeProvider = null;
    }

    @Override
    public void checkTutorials() {
        processTutorialState();
        if (!tutorialShown) {
            showPendingEditModeTutorial();
        }
    }

    /**
     * LIST fades out the pulsar, SLIDE ends by starting edit mode, and other types do nothing.
     */
    @Override
    public void hideCurrentTutorial() {
        switch (tutorialManager.getEditModeTutorialType()) {
            case LIST:
                view.dismissEditModeTutorial();
                break;
            case SLIDE:
                view.startEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // A swipe hint on screen at save time is marked as needed again in the manager.
        if (quickActionsProvider.isSwipeTutorialShowing()) {
            tutorialManager.setQuickActionsTutorialNeeded(true);
        }
    }

    private void processTutorialState() {
        // The tutorial is shown only while the manager still needs it.
        if (tutorialManager.isEditModeTutorialNeeded()) {
            tutorialShown = true;
            view.showEditModeTutorial(tutorialManager.getEditModeTutorialType());
            tutorialManager.markEditModeTutorialShown();
        } else if (editModeProvider.isEditModeTutorialShowing() || tutorialManager.isTutorialShown()) {
            tutorialShown = true;
            view.hideEditModeTutorial(tutorialManager.getEditModeTutorialType());
        }
    }

    private void showPendingEditModeTutorial() {
        if (tutorialManager.isQuickActionsTutorialNeeded()) {
            view.showSwipeTutorial(tutorialManager.getQuickActionsDesignType());
        }
    }
}
