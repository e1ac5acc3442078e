package ru.pelraro.ui.fragments.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A panel that slides down from its top edge over what lies below it (the advanced search of the
 * search screen). Its slide offset runs from 0 (collapsed, the panel hidden and let through by
 * touches) to 1 (expanded); the listener hears every offset while the panel moves.
 */
public class ExpandableViewGroup extends FrameLayout {

    private static final long ANIMATION_DURATION = 250L;

    @Nullable
    private ExpandableViewListener listener;
    @Nullable
    private ValueAnimator animator;
    private float slideOffset;
    private boolean expanded;

    public ExpandableViewGroup(Context context) {
        this(context, null);
    }

    public ExpandableViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
    }

    /**
     * Whether the panel is expanded or on its way there.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Expands the panel at once.
     */
    public void expandImmediately() {
        cancelAnimation();
        expanded = true;
        setSlideOffset(1f);
    }

    /**
     * Expands the panel with an animation.
     */
    public void expand() {
        expanded = true;
        animateTo(1f);
    }

    /**
     * Collapses the panel with an animation.
     */
    public void collapse() {
        expanded = false;
        animateTo(0f);
    }

    public void setListener(@Nullable ExpandableViewListener listener) {
        this.listener = listener;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    private void animateTo(float target) {
        cancelAnimation();
        if (slideOffset == target) {
            setSlideOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(Math.round(ANIMATION_DURATION * Math.abs(target - slideOffset)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        applyOffset();
        if (listener != null) {
            listener.onSlideOffsetChanged(offset);
        }
    }

    private void applyOffset() {
        setVisibility(slideOffset > 0 ? VISIBLE : INVISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(-(1f - slideOffset) * child.getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Hears the slide offset of the panel, from 0 (collapsed) to 1 (expanded).
     */
    public interface ExpandableViewListener {
        void onSlideOffsetChanged(float slideOffset);
    }
}
