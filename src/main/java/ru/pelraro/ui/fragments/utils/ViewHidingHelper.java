/*
 * Collapses and expands a view vertically by animating its layout height between zero and its
 * measured content height over 150 ms. show and hide refuse to start while an earlier animation is
 * still running. Each animation measures its target height when it is created and drives the
 * height frame by frame. When it ends, a posted runnable restores the layout height recorded at
 * construction.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import ru.pelraro.uikit.animation.AnimationEndListener;

public class ViewHidingHelper {

    private final long duration;
    private final View view;
    private final int originalHeight;
    private final Interpolator interpolator;
    /**
     * Set by startAnimation and cleared in the end listener; while it is set, show and hide return
     * false.
     */
    private boolean animating;

    public ViewHidingHelper(View view) {
        this.view = view;
        // Read once, so the view must already have layout params when this helper is created.
        originalHeight = view.getLayoutParams().height;
        duration = 150L;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public boolean show() {
        if (!animating) {
            startAnimation(new ShowVerticallyAnimation(view));
            return true;
        }
        return false;
    }

    public boolean hide() {
        if (!animating) {
            startAnimation(new HideVerticallyAnimation(view));
            return true;
        }
        return false;
    }

    private void startAnimation(Animation animation) {
        animating = true;
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new AnimationEndListenerImpl());
        view.startAnimation(animation);
    }

    private static class HideVerticallyAnimation extends BaseVerticalBoundsAnimation {

        public HideVerticallyAnimation(View view) {
            super(view);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final View view = getView();
            // For example, a measured height of 200 at interpolated time 0.25 gives 150. At time 1
            // the height is 0 and the view becomes GONE, so it stays hidden once the original
            // height is restored.
            view.getLayoutParams().height = (int) (getTargetHeight() * (1 - interpolatedTime));
            view.requestLayout();

            if (interpolatedTime >= 1) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static class ShowVerticallyAnimation extends BaseVerticalBoundsAnimation {

        public ShowVerticallyAnimation(View view) {
            super(view);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final View view = getView();
            // Visibility is set on every frame, so a GONE view appears from the first frame. With
            // a measured height of 0, the height is left as it is. A measured height of 200 at
            // time 0.25 gives 50.
            view.setVisibility(View.VISIBLE);
            if (getTargetHeight() > 0) {
                view.getLayoutParams().height = (int) (getTargetHeight() * interpolatedTime);
                view.requestLayout();
            }
        }
    }

    private static class BaseVerticalBoundsAnimation extends Animation {
        private final View view;
        private final int targetHeight;

        public BaseVerticalBoundsAnimation(View view) {
            this.view = view;
            targetHeight = measureHeight(view);
        }

        private int measureHeight(View view) {
            // Width is capped by the parent's width minus its horizontal padding, and height by
            // the largest size a MeasureSpec can encode, giving the content's natural height. The
            // parent must be a View that has already been laid out, since before layout its width
            // is 0.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(getParentContentWidth(view), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(((1 << 30) - 1), View.MeasureSpec.AT_MOST));
            return view.getMeasuredHeight();
        }

        private int getParentContentWidth(View view) {
            final View parent = (View) view.getParent();
            return parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }

        public int getTargetHeight() {
            return targetHeight;
        }

        public View getView() {
            return view;
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private class AnimationEndListenerImpl extends AnimationEndListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            // Posting defers the height restore to a later message instead of running it inside
            // the end callback.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.getLayoutParams().height = originalHeight;
                    view.requestLayout();
                }
            });
        }
    }
}
