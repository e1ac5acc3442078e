/*
 * Toolbar animator that runs only secondary actions, leaving the built-in primary slide unused,
 * and passes a zero duration.
 */
package ru.pelraro.uikit.animation;

import android.view.View;

public class StubToolbarAnimator extends ToolBarAnimatorImpl {
    @Override
    protected boolean usesPrimaryActions() {
        return false;
    }

    @Override
    protected boolean usesSecondaryActions() {
        return true;
    }

    protected StubToolbarAnimator(View anchorView, View toolbarView){
        super(anchorView,toolbarView,0);
    }
}
