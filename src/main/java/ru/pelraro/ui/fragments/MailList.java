/*
 * A RecyclerView for the mail list that can pass touches near its top to a separate overlay view,
 * and can take scroll gestures away from its children. An optional QaEnableInfo decides this: when
 * canScroll() is false, the gesture detector makes onInterceptTouchEvent return true for a scroll.
 * A touch whose content position falls within the toolbar offset plus the overlay's height goes to
 * the overlay first, with its coordinates shifted. A LayoutListener is told each time the list's
 * item decoration is drawn.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;

public class MailList extends RecyclerView {

    @Nullable
    private View touchOverlay;
    private final GestureDetector gestureDetector;
    private QaEnableInfo qaEnableInfo;
    private LayoutListener layoutListener;
    /**
     * An item decoration's onDraw runs on every draw pass of the list, before the items are drawn,
     * so layoutListener fires once per drawn frame rather than once per layout.
     */
    private RecyclerView.ItemDecoration itemDecoration = new ItemDecoration() {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            super.onDraw(c, parent, state);
            if (layoutListener != null) {
                layoutListener.onLayoutDrawn();
            }
        }
    };
    /**
     * Computed once in the constructor and final, so later changes to the toolbar height or to the
     * list's position are not reflected.
     */
    private final int toolbarOffset;

    public MailList(Context context) {
        this(context, null);
    }

    public MailList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MailList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int[] location = new int[2];
        MailList.this.getLocationInWindow(location);
        int toolbarHeight = new ConfigToolbarConfigurationCreator(context).createToolbarConfiguration().getHeight();
        // For example, a toolbar height of 56 and a window y of 0 give an offset of 56.
        toolbarOffset = toolbarHeight + location[1];
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning true consumes the scroll, and that happens only when a QaEnableInfo is
                // set and reports that scrolling is not allowed. With no QaEnableInfo set, this
                // never returns true.
                return MailList.this.qaEnableInfo != null && !MailList.this.qaEnableInfo.canScroll();
            }
        });
        addItemDecoration(itemDecoration);
    }

    public void setTouchOverlay(View overlay) {
        touchOverlay = overlay;
    }

    /**
     * Shifts y by the scroll offset and up by toolbarOffset into overlay coordinates; for example,
     * unscrolled with an offset of 56, a touch at y=100 reaches the overlay at y=44.
     */
    private boolean dispatchToOverlay(MotionEvent ev) {
        // The overlay gets a shifted copy, so the original event still reaches the list unchanged
        // if the overlay does not consume it.
        MotionEvent overlayEvent = MotionEvent.obtain(ev);
        overlayEvent.setLocation(ev.getX(), ev.getY() + computeVerticalScrollOffset() - toolbarOffset);
        return touchOverlay.dispatchTouchEvent(overlayEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        // The detector is called first on every event, so it tracks the whole gesture. Its result
        // matters only when the RecyclerView has not already intercepted the event.
        if (gestureDetector.onTouchEvent(ev) && !intercept) {
            return true;
        }
        return intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // touches within the overlay's area are offered to the overlay first
        if (touchOverlay != null && ev.getY() + computeVerticalScrollOffset() < toolbarOffset + touchOverlay.getHeight()) {
            // With an offset of 56 and an overlay 100 tall, an unscrolled touch above y=156 goes
            // to the overlay first. If the overlay does not consume it, the list handles the touch
            // as usual.
            return dispatchToOverlay(ev) || super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface QaEnableInfo {

        boolean canScroll();
    }

    public void setQaEnableInfo(QaEnableInfo qaEnableInfo) {
        this.qaEnableInfo = qaEnableInfo;
    }

    public void setLayoutListener(LayoutListener listener) {
        this.layoutListener = listener;
    }

    public interface LayoutListener {

        void onLayoutDrawn();
    }
}
