/*
 * Slides a toolbar view in from above and back out, or switches it at once. Both directions use
 * one listener class that applies the final visibility and clears the stored animator references.
 * isShown reads those references, so the toolbar counts as hidden from the moment a hide animation
 * starts.
 */
package ru.pelraro.utils.immerse;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ToolbarController {
    private View view;
    private ViewPropertyAnimator hideAnimator;
    private ViewPropertyAnimator showAnimator;

    public ToolbarController(View view) {
        this.view = view;
    }

    public boolean isShown() {
        // Returns false during a hide animation even though the view is still VISIBLE; during a
        // show animation it returns true once the view is VISIBLE.
        return view.getVisibility() == View.VISIBLE && hideAnimator == null;
    }

    public void setVisible(boolean animate) {
        if (animate) {
            // A zero height leaves nothing to slide from. The view is measured with zero specs,
            // which means unspecified mode, and placed its own height above so the slide starts
            // off screen.
            if (view.getHeight() == 0) {
                view.measure(0, 0);
                view.setTranslationY(-view.getMeasuredHeight());
            }
            if(hideAnimator != null) {
                // A running hide is stopped first so the two animations do not both drive
                // translationY.
                hideAnimator.cancel();
            }
            showAnimator = view.animate()
                    .translationY(0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(250)
                    .setListener(new Listener(view, View.VISIBLE, View.VISIBLE));
            showAnimator.start();
        } else {
            view.setTranslationY(0f);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setHidden(boolean animate) {
        if (animate) {
            if(showAnimator != null) {
                showAnimator.cancel();
            }
            if (view.getHeight() == 0) {
                view.measure(0, 0);
                view.setTranslationY(0);
            }
            // Moves up by the measured height over 250 ms with acceleration; the listener sets
            // GONE only when the animation ends.
            hideAnimator = view.animate()
                    .translationY(-view.getMeasuredHeight())
                    .setInterpolator(new AccelerateInterpolator(1.2f))
                    .setDuration(250)
                    .setListener(new Listener(view, View.VISIBLE, View.GONE));
            hideAnimator.start();
        } else {
            // Uses whatever measured height the last measure left as the offset.
            view.setTranslationY(-view.getMeasuredHeight());
            view.setVisibility(View.GONE);
        }
    }

    private class Listener implements Animator.AnimatorListener {
        private final int visibilityOnStart;
        private final int visibilityOnEnd;
        private View view;

        public Listener(View view, int visibilityOnStart, int visibilityOnEnd) {
            this.view = view;
            this.visibilityOnStart = visibilityOnStart;
            this.visibilityOnEnd = visibilityOnEnd;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            view.setVisibility(visibilityOnStart);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(visibilityOnEnd);
            // Both references are cleared whichever animation ended, so isShown no longer sees a
            // hide in progress.
            hideAnimator = null;
            showAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled animation keeps its current visibility; only the references are cleared.
            hideAnimator = null;
            showAnimator = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
