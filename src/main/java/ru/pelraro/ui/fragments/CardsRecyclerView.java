/*
 * A RecyclerView that takes touch events away from its parent while it can still scroll
 * horizontally and hands them back at an edge. Every intercept call tells the parent not to
 * intercept. The gesture detector's scroll callback lifts that ban once the list can't scroll
 * further in the swipe's direction.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CardsRecyclerView extends RecyclerView {

    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new
            GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ViewParent parent = getParent();
            // Give the gesture back to the parent once the cards can't scroll further
            if (parent != null && !canScrollHorizontally((int) distanceX)) {
                parent.requestDisallowInterceptTouchEvent(false);
                return false;
            }
            return true;
        }

    });

    public CardsRecyclerView(Context context) {
        this(context, null);
    }

    public CardsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean scrollEventHandled = super.onInterceptTouchEvent(e);
        // Parent interception is blocked on every event, and only the scroll callback above lifts
        // it again.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The detector sees every event, and the list intercepts when either the detector or
        // RecyclerView's own logic claims the gesture.
        return gestureDetector.onTouchEvent(e) || scrollEventHandled;
    }
}
