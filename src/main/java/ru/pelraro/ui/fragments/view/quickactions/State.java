/*
 * Holds one list item's swipe state so that a reused QuickActionView row can restore it. The state
 * covers the offset, the last and down touch coordinates, a pending command code and an open flag,
 * plus the scroller, gesture detector, scroll listener and animation handler for that row. One
 * constructor borrows these helpers from an existing view; the other creates fresh ones, with the
 * gesture detector feeding the new scroll listener.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.content.Context;
import android.view.GestureDetector;

import ru.pelraro.view.slide.Scroller;

class State {

    private float lastX;
    private float curX;
    private float curY;
    private int distance;
    /**
     * Pending command code, -1 until setPendingCommand stores another; it takes part in equals and
     * hashCode.
     */
    private int scrollerMsg = -1;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private QuickActionView.QuickActionScrollListener scrollListener;
    private QuickActionView.AnimationHandler animationHandler;
    private boolean open;

    public State(QuickActionView view) {
        scroller = view.getScroller();
        gestureDetector = view.getGestureDetector();
        scrollListener = view.getScrollListener();
        animationHandler = view.getAnimationHandler();
    }

    public State(Context context) {
        scroller = new Scroller(context);
        scrollListener = new QuickActionView.QuickActionScrollListener();
        // The detector reports gestures to the listener created on the line above, so the listener
        // must be built first.
        gestureDetector = new GestureDetector(context, scrollListener);
        animationHandler = new QuickActionView.AnimationHandler();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(curX);
        result = prime * result + Float.floatToIntBits(curY);
        result = prime * result + distance;
        result = prime * result + Float.floatToIntBits(lastX);
        result = prime * result + getPendingCommand();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        State other = (State) obj;
        // Floats are compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0, in step
        // with hashCode.
        if (Float.floatToIntBits(curX) != Float.floatToIntBits(other.curX)) return false;
        if (Float.floatToIntBits(curY) != Float.floatToIntBits(other.curY)) return false;
        if (distance != other.distance) return false;
        if (Float.floatToIntBits(lastX) != Float.floatToIntBits(other.lastX)) return false;
        if (getPendingCommand() != other.getPendingCommand()) return false;
        return true;
    }

    @Override
    public String toString() {
        return "State [mDistance=" + distance + ", mLastX=" + lastX + ", mScrollerMsg=" + scrollerMsg + ", mCurX=" + curX + ", mCurY=" + curY + "]";
    }

    int getOffset() {
        return distance;
    }

    void setOffset(int distance) {
        this.distance = distance;
    }

    float getLastX() {
        return lastX;
    }

    int getPendingCommand() {
        return scrollerMsg;
    }

    float getDownX() {
        return curX;
    }

    float getDownY() {
        return curY;
    }

    Scroller getScroller() {
        return scroller;
    }

    GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    QuickActionView.QuickActionScrollListener getScrollListener() {
        return scrollListener;
    }

    void setLastX(float lastX) {
        this.lastX = lastX;
    }

    void setDownX(float curX) {
        this.curX = curX;
    }

    void setDownY(float curY) {
        this.curY = curY;
    }

    void setPendingCommand(int scrollerMsg) {
        this.scrollerMsg = scrollerMsg;
    }

    void setOpened(boolean open) {
        this.open = open;
    }

    /**
     * QuickActionsAdapter.hasOpenItem reads this across all stored states to report whether any
     * row is open.
     */
    public boolean isOpen() {
        return open;
    }

    public QuickActionView.AnimationHandler getAnimationHandler() {
        return animationHandler;
    }

}
