/*
 * Animates the view's own alpha between 0 and 1 over the system short animation time. A flag, set
 * when each fade begins, decides whether touches are blocked.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout that fades its content out and back in; while faded out it takes no touches.
 */
public class FadableLayout extends FrameLayout {

    private boolean fadedOut;

    public FadableLayout(Context context) {
        super(context);
    }

    public FadableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void fadeOut() {
        // The flag is set before the animation starts, so touches are blocked while the fade is
        // still running.
        fadedOut = true;
        // Cancelling first stops a running fade in the other direction. The new fade starts from
        // the current alpha, not from an end value.
        animate().cancel();
        animate().alpha(0f).setDuration(getAnimationDuration()).start();
    }

    public void fadeIn() {
        fadedOut = false;
        animate().cancel();
        animate().alpha(1f).setDuration(getAnimationDuration()).start();
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // a faded out layout keeps touches from its children
        return fadedOut || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Returning true while faded out consumes the event, so touches do not fall through to
        // views behind this layout.
        return fadedOut || super.onTouchEvent(event);
    }

    private long getAnimationDuration() {
        return getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
