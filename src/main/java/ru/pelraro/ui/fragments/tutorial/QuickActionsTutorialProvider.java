/*
 * Lets other code ask whether a swipe tutorial view is currently on screen.
 */
package ru.pelraro.ui.fragments.tutorial;

public interface QuickActionsTutorialProvider {
    boolean isSwipeTutorialShowing();
}
