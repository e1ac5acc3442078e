/*
 * A ViewPager whose swipe paging can be switched off and on. When off, it neither intercepts nor
 * handles touches and reports that it cannot scroll horizontally; setCurrentItem is untouched, so
 * code can still change pages.
 */
package ru.pelraro.ui.fragments.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the mail reading screen; a screen that shows a single mail turns the paging by
 * swipes off with disableScrolling. Pages can still be changed from code.
 */
public class ScrollableViewPager extends ViewPager {

    /**
     * On by default; switching it leaves the current page as it is.
     */
    private boolean scrollingEnabled = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScrolling() {
        scrollingEnabled = false;
    }

    public void enableScrolling() {
        scrollingEnabled = true;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, the pager never takes a gesture away from its pages, so they get every touch.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false when off drops the gesture instead of dragging pages.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Views that ask whether the pager can scroll, such as parents deciding who takes a swipe,
        // are told it cannot.
        return scrollingEnabled && super.canScrollHorizontally(direction);
    }
}
