/*
 * Implements the platform animation listener with empty start and repeat callbacks, leaving only
 * onAnimationEnd to subclasses.
 */
package ru.pelraro.uikit.animation;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only need the end of an animation.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Re-declared abstract so that every subclass must supply it.
     */
    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
