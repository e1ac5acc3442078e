/*
 * Knows the snackbar's layout resource and makes layout parameters that fit the container type:
 * CoordinatorLayout and RelativeLayout may place it above an anchor view, any other container puts
 * it at the bottom through FrameLayout parameters. animateShow and animateHide slide it by its own
 * height with the same curve and duration, and the listener passed in is told when an animation
 * ends.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.my.mail.R;

/**
 * How the mail snackbar is built, placed and animated: its layout, layout parameters that put it
 * at the bottom of its container (or just above an anchor view, where the container allows), and
 * the slide from below the bottom edge and back.
 */
public class SnackBarDelegate {

    /**
     * In milliseconds, for both show and hide.
     */
    private static final long ANIMATION_DURATION = 250L;

    private final Context context;

    public SnackBarDelegate(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @LayoutRes
    public int getLayoutRes() {
        return R.layout.mail_snackbar;
    }

    /**
     * anchorId may be null: then the snackbar lies at the bottom of the container.
     */
    public ViewGroup.LayoutParams createLayoutParams(@Nullable @IdRes Integer anchorId, ViewGroup container) {
        // The parameter class must match the container, so it is chosen by the container's type.
        if (container instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (anchorId != null) {
                params.setAnchorId(anchorId);
                // anchorGravity TOP puts the snackbar at the anchor's top edge, and gravity TOP
                // puts the snackbar above that point.
                params.anchorGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            return params;
        } else if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (anchorId != null) {
                // ABOVE needs the anchor to be a sibling in the same RelativeLayout.
                params.addRule(RelativeLayout.ABOVE, anchorId);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            return params;
        }
        // Any other container gets bottom gravity, and the anchor is ignored.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Slides the snackbar up from below its place. A snackbar not laid out yet is measured first,
     * so it starts fully hidden.
     */
    public void animateShow(View snackBar, ViewPropertyAnimatorListener listener) {
        int height = snackBar.getHeight();
        // A height of 0 means the snackbar has not been laid out yet.
        if (height == 0) {
            View parent = (View) snackBar.getParent();
            int width = parent != null ? parent.getWidth() : 0;
            // Measured at the parent's width if the parent has one (e.g. EXACTLY 1080), otherwise
            // unbounded, with unbounded height, so the measured height is its natural one.
            snackBar.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = snackBar.getMeasuredHeight();
        }
        // Shifting by its own height puts it just below its place, so it starts hidden at a bottom
        // edge and slides up to 0.
        snackBar.setTranslationY(height);
        ViewCompat.animate(snackBar)
                .translationY(0)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(listener)
                .start();
    }

    /**
     * Slides the snackbar down out of sight.
     */
    public void animateHide(View snackBar, ViewPropertyAnimatorListener listener) {
        // Starts from whatever translation the view has, so a hide during a show slides down from
        // where it is.
        ViewCompat.animate(snackBar)
                .translationY(snackBar.getHeight())
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(listener)
                .start();
    }
}
