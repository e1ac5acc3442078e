/*
 * Adapts a positionable, hideable bar to the ToolBarAnimator view-action callbacks. Each show or
 * hide request is applied to the view at once, and an empty animator is returned, so nothing plays
 * over time.
 */
package ru.pelraro.ui.fragments.view.toolbar;

import android.animation.Animator;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.HiddenViewDelegate;
import ru.pelraro.uikit.animation.ToolBarAnimator;

public class BottomBarAnimatorBridge implements ToolBarAnimator.ViewAction {

    private final HiddenViewDelegate.PositionableAndHiddenView view;

    /**
     * Set by either create method and cleared only by clearAnimated, so isAnimated reports whether
     * a show or hide has happened since the last clear.
     */
    private boolean animated;

    public BottomBarAnimatorBridge(@NonNull HiddenViewDelegate.PositionableAndHiddenView view) {
        this.view = view;
    }

    @NotNull
    @Override
    public Animator createShowAnimator(int i) {
        // The bottom bar is shown and hidden together with the toolbar.
        view.show();
        animated = true;
        return ToolBarAnimator.EMPTY_ANIMATOR;
    }

    @NotNull
    @Override
    public Animator createHideAnimator(int i) {
        view.hide();
        animated = true;
        return ToolBarAnimator.EMPTY_ANIMATOR;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void clearAnimated() {
        animated = false;
    }
}
