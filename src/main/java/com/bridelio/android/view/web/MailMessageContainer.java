/*
 * Hosts a message header, a MailWebView and a footer in one vertically stacked view group and
 * scrolls them as a single surface. The vertical position is not kept as View scroll. It is the
 * sum of a header offset, the web view's own scrollY, an extra web view shift and a footer offset,
 * and each of these has its own scroller. Touch drags and flings arrive through a GestureDetector
 * fed from dispatchTouchEvent, mouse wheel steps through onGenericMotionEvent and animated
 * positions through onScrollTo; all of them end in scrollBy, which passes the delta down a chain
 * where each stage absorbs what it can. Layout zeroes the offsets and replays the previous total
 * through that chain, while the children are moved by translation rather than by relayout.
 * setHeader must run before the first measure, because measuring and layout read the header.
 */
package com.bridelio.android.view.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Implements MailMessageScroller.ScrollingListener because the MailMessageScroller built in the
 * constructor is given this container as its listener, and onScrollTo is that callback.
 */
@LogConfig(logTag = "MailMessageContainer", logLevel = Level.V)
public class MailMessageContainer extends ViewGroup implements MailMessageScroller.ScrollingListener {

    private static final float SCALE_FACTOR_ZOOM_IN = 1.4f;

    /**
     * Fed every event in dispatchTouchEvent before the children see it, so drags and flings scroll
     * the container no matter which child gets the touch stream.
     */
    private final GestureDetector mGestureDetector;
    private MailWebView mWebView;

    /**
     * Screen size in pixels, read once in the constructor; mouse wheel steps in
     * onGenericMotionEvent are scaled by it rather than by the container's own size.
     */
    private final int mDisplayHeight;
    private final int mDisplayWidth;

    private View mHeader;
    private View mFooter;
    /**
     * Extra upward shift of the web view once its own scroll is exhausted, kept between 0 and
     * getMaxWebViewAdditionalExtent() by WebViewExtendScroller and counted in getScrollContainerY.
     */
    private int mWebViewOverScroll;
    /**
     * Height passed to setContentHeight; with the JS-height setting it is the only content height
     * used, otherwise the larger of it and the web view's own value wins.
     */
    private int mContentHeight;

    private int mTouchSlop;

    /**
     * Shared by the container chain and by checkVerticalBounds, which drives the header and inner
     * scrollers directly.
     */
    private final WebViewInnerScroller mWebViewInnerScroller = new WebViewInnerScroller();
    private final HeaderScroller mHeaderScroller = new HeaderScroller();
    private final FooterScroller mFooterScroller = new FooterScroller();

    private interface HorizontalScroller {
        int scrollHorizontally(int deltaX);
    }

    private interface VerticalScroller {
        int scrollVertically(int deltaY);
    }

    /**
     * Offsets absorbed by the header and footer stages; onLayout zeroes both and rebuilds them by
     * replaying the previous total.
     */
    private int mHeaderScrollY = 0;
    private int mFooterScrollY = 0;

    public interface OnScrollListener {
        void onScrolled(MailMessageContainer container, int dx, int dy);
    }

    public interface ClickListener {
        void onClicked();
    }

    /**
     * Drag mode flags, cleared on each ACTION_DOWN and set on ACTION_MOVE; once set, a flag stays
     * set for the rest of the gesture, and both can end up set if the drag changes direction.
     */
    private boolean mIsNeedScrollChildHorizontally;
    private boolean mIsNeedScrollChildVertically;

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new SimpleOnGestureListener();

    private class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean enabled = true;

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Horizontal movement is kept only for gestures that began on the web view, the sole
            // horizontal scroller in the chain.
            if (!mIsStartGestureOnWebView) velocityX = 0;

            if (!mIsNeedScrollChildHorizontally || mIsStartGestureOnWebView) {
                // Velocities are negated because a finger moving down must lower the scroll
                // position; the unbounded limits mean this call does no clamping of its own.
                mScroller.fling(getScrollContainerX(), getScrollContainerY(), -Math.round(velocityX),
                        -Math.round(velocityY), Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
                        Integer.MAX_VALUE);
            } else {
                // A horizontal drag that began outside the web view drops the vertical velocity
                // here.
                mScroller.fling(getScrollContainerX(), getScrollContainerY(), -Math.round(velocityX),
                        0, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
                        Integer.MAX_VALUE);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector distances are the previous point minus the current one, so a finger
            // moving up gives a positive distanceY and scrolls forward through scrollBy.
            if (!mIsStartGestureOnWebView) distanceX = 0;
            if (!mIsNeedScrollChildHorizontally || mIsStartGestureOnWebView) {
                scrollBy(Math.round(distanceX), Math.round(distanceY));
            } else {
                scrollBy(Math.round(distanceX), 0);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consuming the second tap's ACTION_UP inside the web view makes the detector report
            // the event as handled, so dispatchTouchEvent does not fire the click listener for a
            // double tap there.
            return e.getAction() == MotionEvent.ACTION_UP &&
                    isWebViewContainsPoint(e.getX(), e.getY());
        }
    }

    private final MailWebView.OnScrollChangeListener mWebViewScrollListener = new WebViewScrollListener();

    private OnScrollListener mScrollListener;
    private ClickListener mClickListener;

    private class WebViewScrollListener implements MailWebView.OnScrollChangeListener {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Runs when the web view scrolls by itself; checkVerticalBounds then moves that inner
            // scroll into the header stage first.
            checkVerticalBounds();
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        }

        @Override
        public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                    int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                    int maxOverScrollY, boolean isTouchEvent)
        {

        }
    }

    public MailMessageContainer(final Context context) {
        this(context, null);
    }

    public MailMessageContainer(final Context context,
                                final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MailMessageContainer(final Context context,
                                final AttributeSet attrs,
                                final int defStyle)
    {
        super(context, attrs, defStyle);
        // Inflates the layout holding the web view straight into this container; setHeader and
        // setFooter add the header and footer later.
        LayoutInflater.from(getContext()).inflate(
                R.layout.web_view, this
        );

        // Read once; getWebViewContentHeight uses it to decide whether the web view's own content
        // height is ignored.
        final boolean usingJsCalculatedHeight = ConfigurationRepository.getInstance(getContext()).getConfiguration().usesJsCalculatedHeight();
        mUsingJsCalculatedHeight = usingJsCalculatedHeight;

        mWebView = (MailWebView) findViewById(R.id.web_view);

        // Placeholder so footer size reads return 0 before setFooter supplies the real footer; it
        // is not added as a child here.
        mFooter = new View(context);

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        mDisplayHeight = this.getResources().getDisplayMetrics().heightPixels;
        mDisplayWidth = this.getResources().getDisplayMetrics().widthPixels;

        TypedValue outValue = new TypedValue();
        // With resolveRefs true, getValue reads the dimension resource as a raw float, which is
        // then used as the share of the screen moved per wheel step.
        getResources().getValue(R.dimen.percent_one_scroll_mouse_cycle, outValue, true);
        mMouseScrollPercent = outValue.getFloat();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

        mGestureDetector = new GestureDetector(context, mGestureListener);
        mWebView.setScrollListener(mWebViewScrollListener);

        mScroller = new MailMessageScroller(context, this);

        // A ViewGroup skips its own draw by default; turning that off lets the scrollbars enabled
        // above be painted.
        setWillNotDraw(false);
    }

    /**
     * Both height getters read laid-out sizes, so they return 0 before the first layout, and
     * getHeaderHeight needs setHeader to have run.
     */
    private int getHeaderHeight() {
        return mHeader.getHeight();
    }

    private int getFooterHeight() {
        return mFooter.getHeight();
    }

    public MailWebView getWebView() {
        return mWebView;
    }

    /**
     * Null when the header holds no view with the attachments gallery id.
     */
    @Nullable
    public RecyclerView getAttachGalleryView() {
        return (RecyclerView) mHeader.findViewById(R.id.attachments_gallery);
    }

    /**
     * GONE makes isWebViewVisible false, which removes the web view's range and scroll from the
     * container's range and position and makes its two scrollers pass deltas through unchanged.
     */
    public void setNeedDrawBody(final boolean needDraw) {
        if (needDraw) {
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Header and footer get their natural heights, while the web view is forced to exactly the
     * container height, so it is one container tall and longer content scrolls inside it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        setMeasuredDimension(width, height);

        final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mHeader.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        mWebView.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mFooter.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
    }

    /**
     * True when the scaled content plus the footer is taller than the container.
     */
    private boolean contentIsBelowBound() {
        return getScaledContentHeight() + getFooterHeight() + getWebViewVerticalMargin() > getHeight();
    }

    /**
     * Only content shorter than the web view can need the extra shift; free space at or below zero
     * means the scaled content already fills the web view, and the result is then how much taller
     * the web view is than the container.
     */
    private int computeWebViewAdditionalExtent() {
        if (!isContentLessThenView()) {
            return 0;
        }

        final int webViewFreeSpace = getWebViewFreeSpace();

        if (webViewFreeSpace <= 0) {
            return Math.max(0, mWebView.getHeight() - getHeight());
        }

        if (contentIsBelowBound()) {
            if (webViewFreeSpace > getFooterHeight()) {
                return getFooterHeight() - getFooterStartVisiblePart();
            } else {
                return webViewFreeSpace - getFooterStartVisiblePart();
            }
        }

        return 0;
    }

    private int getMaxWebViewAdditionalExtent() {
        final int additionalHeight = computeWebViewAdditionalExtent();
        // Subtracts the header height when content is shorter than the web view and fits inside
        // it, then clamps the result at zero.
        return Math.max(0, isContentLessThenView()
                && getWebViewFreeSpace() >= 0 ? additionalHeight - getHeaderHeight() : additionalHeight);
    }

    /**
     * Negative when zooming makes the scaled content taller than the web view.
     */
    private int getWebViewFreeSpace() {
        return mWebView.getHeight() - getScaledContentHeight();
    }

    /**
     * Example: a web view 1000 tall with scaled content 700 and a footer 400 that overflows the
     * container gives free space 300 and a footer limit of 400 - 300 = 100; if the content fills
     * the web view, the whole footer height can be scrolled.
     */
    private int getMaxFooterScroll() {
        if (isContentLessThenView()) {
            if (contentIsBelowBound()) {
                final int webViewFreeSpace = getWebViewFreeSpace();
                if (webViewFreeSpace <= 0) {
                    return getFooterHeight();
                } else if (webViewFreeSpace > getFooterHeight()) {
                    return 0;
                } else {
                    return getFooterHeight() - webViewFreeSpace;
                }
            } else {
                return 0;
            }
        } else {
            return getFooterHeight();
        }
    }

    private int getFooterStartVisiblePart() {
        // How much of the footer shows at zero scroll when header and content leave room below
        // them; the value goes negative once header plus content exceed the container.
        return Math.min(getFooterHeight(), getHeight() - getHeaderHeight() - getScaledContentHeight());
    }

    @Override
    protected void onLayout(final boolean changed, int l, int t, final int r, final int b) {
        // Captured before the offsets below are zeroed, because getScrollContainerY sums them.
        final int prevScrollContainerY = getScrollContainerY();
        // Every scrolled stage restarts at zero so the replay at the end can redistribute the old
        // position under the new sizes.
        mWebViewOverScroll = 0;
        mHeaderScrollY = 0;
        mFooterScrollY = 0;

        // Layout the header
        final int headerWidth = r - l;
        final int headerHeight = mHeader.getMeasuredHeight();
        final int headerTopOffset = t;
        mHeader.layout(0, t,
                headerWidth, t + headerHeight);

        // Layout the webview
        final int webViewWidth = headerWidth;
        final int webViewTopOffset = headerTopOffset + headerHeight + getWebViewVerticalMargin();
        final int webViewBottomOffset = webViewTopOffset + mWebView.getMeasuredHeight();
        mWebView.layout(0, webViewTopOffset,
                webViewWidth, webViewBottomOffset);

        // Resets only the web view's vertical scroll and keeps its horizontal pan, so the replay
        // carries the whole previous vertical position.
        mWebView.scrollTo(mWebView.getScrollX(), 0);

        // Layout the footer
        final int footerWidth = r - l;
        int footerHeight = mFooter.getMeasuredHeight();
        // Short content puts the footer right under the content instead of at the web view's
        // bottom edge.
        if (isContentLessThenView()) {
            t = webViewTopOffset + getWebViewContentHeight();
        } else {
            t = webViewBottomOffset;
        }

        mFooter.layout(0, t,
                footerWidth, t + footerHeight + getFooterPaddingBottom());

        // Footer Y is then recomputed from the web view's current Y, through a translation on top
        // of the layout top.
        updateFooterY();

        // Если во время onLayout изменилась высота WebView, то надо подскролить его к нужному
        // месту
        scrollTo(getScrollContainerX(), prevScrollContainerY);
    }

    private void updateFooterY() {
        mFooter.setY(getFooterTop());
    }

    private int getFooterPaddingBottom() {
        return 0;
    }

    private int getWebViewVerticalMargin() {
        return 0;
    }

    /**
     * Must be called before the first measure or layout. An EditableHeaderLayout also gets a
     * listener that keeps its translation in step with the header offset when it resizes.
     */
    public void setHeader(final View header) {
        mHeader = header;
        if (mHeader instanceof EditableHeaderLayout) {
            ((EditableHeaderLayout)mHeader).setOnSizeChangedListener(new HeaderSizeChangedListener());
        }
        addView(mHeader);
        // Moving the web view to the end of the child list makes it draw above the header.
        bringChildToFront(mWebView);
    }

    public void setFooter(final View footer) {
        // A new view replaces the old one and is brought to the front so it draws over the web
        // view; passing the current footer again only makes it visible.
        if (footer != mFooter) {
            removeView(mFooter);
            mFooter = footer;
            addView(mFooter);
            bringChildToFront(mFooter);
        }
        mFooter.setVisibility(VISIBLE);
    }

    public void hideFooter() {
        mFooter.setVisibility(GONE);
    }

    /**
     * Moves the footer at once instead of waiting for a layout; the scroll limits that read this
     * height see the new value on their next call.
     */
    public void setContentHeight(int contentHeight) {
        mContentHeight = contentHeight;
        updateFooterY();
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    private int getWebViewContentHeight() {
        if (mUsingJsCalculatedHeight) {
            return mContentHeight;
        } else {
            // Without the JS setting the larger value wins, so a JS height above the web view's
            // report can still stretch the content.
            return Math.max(mWebView.getContentHeight(), mContentHeight);
        }
    }

    private boolean isWebViewContainsPoint(final float x, final float y) {
        // Bounds of the web view shifted by its current translation
        RectF rectF = new RectF();
        rectF.top = mWebView.getTop();
        rectF.bottom = mWebView.getBottom();
        rectF.right = mWebView.getRight();
        rectF.left = mWebView.getLeft();
        // Hit tests against the translated bounds, so a header scrolled off the top shifts the web
        // view's touch area with it.
        rectF.offset(mWebView.getTranslationX(), mWebView.getTranslationY());
        return rectF.contains(x, y);
    }

    private float getWebViewScaleFactor() {
        // Horizontal range over width gives the zoom: a range of 1500 on a width of 1000 gives
        // 1.5.
        return mWebView.computeHorizontalScrollRange() / (float)mWebView.getWidth();
    }

    private boolean mIsStartGestureOnWebView;
    private final float mMouseScrollPercent;
    private float mInitialMotionY;
    private float mInitialMotionX;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsNeedScrollChildHorizontally = false;
                mIsNeedScrollChildVertically = false;

                // Decided once per gesture at ACTION_DOWN and used by the fling, scroll and
                // intercept decisions that follow.
                mIsStartGestureOnWebView = isWebViewContainsPoint(ev.getX(), ev.getY());
                mInitialMotionY = ev.getY();
                mInitialMotionX = ev.getX();

                // A new touch stops any running fling.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float altX = Math.abs(ev.getX() - mInitialMotionX);
                float altY = Math.abs(ev.getY() - mInitialMotionY);
                // Example with slop 16: a move of 30 across and 10 down is horizontal because 15 >
                // 10, while 30 across and 20 down is not, and counts as vertical because 20 > 16.
                if (isDxMoreThanTwiceDy(altX, altY)) {
                    mIsNeedScrollChildHorizontally = true;
                } else if (altY > mTouchSlop) {
                    mIsNeedScrollChildVertically = true;
                }
                break;
        }

        // The detector sees each event before the children do, so container scrolling here does
        // not rely on onTouchEvent being reached.
        boolean consume = dispatchToGestureDetectors(ev);

        // An ACTION_UP the detector did not handle, such as a plain tap whose onSingleTapUp keeps
        // its default false, is reported as a click.
        if (ev.getAction() == MotionEvent.ACTION_UP && !consume) {
            notifyClickListener();
        }

        // Normal dispatch still runs afterwards, so children keep getting events until
        // onInterceptTouchEvent takes them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // A sideways drag that started outside the web view is left to the child under it, such as
        // the attachments gallery in the header.
        if (mIsNeedScrollChildHorizontally && !mIsStartGestureOnWebView) {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            // While a second pointer is down, parents are not allowed to intercept
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Keeps ancestors from intercepting while a second finger is down.
                requestDisallowInterceptTouchEvent(true);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (ev.getPointerCount() == 1) {
                    requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }

        // Intercepting takes the stream away from the children once the container has chosen to
        // scroll: sideways only for gestures begun on the web view, vertically from anywhere.
        return mIsNeedScrollChildHorizontally && mIsStartGestureOnWebView || mIsNeedScrollChildVertically;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // Mouse wheel scrolling is converted into container scrolling
                float hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                float vScroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (hScroll != 0.0f || vScroll != 0.0f) { // здесь можно фильтровать еще (-1; 1) мелкие скролы
                    // Example: a wheel step of 1 on a 2000 pixel tall screen with a resource value
                    // of 0.05 moves 100 pixels; the vertical axis is negated so that a positive
                    // axis value scrolls back toward the top.
                    float hScrollInPixels = hScroll * mDisplayWidth * mMouseScrollPercent;
                    float vScrollInPixels = vScroll * mDisplayHeight * mMouseScrollPercent;
                    scrollBy(Math.round(hScrollInPixels), Math.round(vScrollInPixels));
                    return true;
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    private void notifyClickListener() {
        if (mClickListener != null) {
            mClickListener.onClicked();
        }
    }

    private boolean isDxMoreThanTwiceDy(float altX, float altY) {
        // Uses 0.5 * dx > dy, so a drag at exactly twice dy does not count as horizontal.
        return altX > mTouchSlop && 0.5 * altX > altY;
    }

    private boolean dispatchToGestureDetectors(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Always claims the event so the stream keeps arriving after an intercept or when no child
        // takes the down; the scrolling itself is driven from dispatchTouchEvent.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
            }
        }

        return true;
    }

    private final MailMessageScroller mScroller;

    @Override
    public void onScrollTo(final int l, final int t) {
        // Moves to the absolute position through scrollTo and invalidates only when the summed
        // position actually changed, which may not happen once the chain is clamped at an end.
        if (attachedToWindow()) {
            final int xScroll = getScrollContainerX();
            final int yScroll = getScrollContainerY();

            scrollTo(l, t);

            if (xScroll != getScrollContainerX() || yScroll != getScrollContainerY()) {
                invalidate();
            }
        }
    }

    private boolean attachedToWindow() {
        return isAttachedToWindow();
    }

    public void scrollTo(final int xTo, final int yTo) {
        // Turns an absolute position into a delta from the summed position, so every move goes
        // through the scroller chain.
        scrollBy(xTo - getScrollContainerX(),
                yTo - getScrollContainerY());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void scrollBy(final int xDelta, final int yDelta) {
        // Detached views ignore scrolling, and a zero delta returns before any listener is told.
        if (!attachedToWindow() || xDelta == 0 && yDelta == 0) {
            return;
        }

        final int prevScrollX = getScrollContainerX();
        final int prevScrollY = getScrollContainerY();

        // Horizontal runs before vertical; delta that no scroller absorbs is dropped, which is how
        // the container stops at its ends.
        mContainerScroller.scrollHorizontally(xDelta);
        mContainerScroller.scrollVertically(yDelta);

        // Reports the movement actually made, read back from the summed position, not the
        // requested delta.
        onScrollChanged(getScrollContainerX(), getScrollContainerY(),
                prevScrollX, prevScrollY);

        // awakenScrollBars returns true when it has already scheduled a redraw, so invalidate is
        // only needed otherwise.
        if (!awakenScrollBars()) {
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    private float getWebViewTop() {
        // Header Y already includes its translation, so the web view follows the header and rises
        // further by the extent and footer offsets.
        return mHeader.getY() + getHeaderHeight() - mWebViewOverScroll - mFooterScrollY;
    }

    private float getFooterTop() {
        // Uses the visible web view height, so under short content the footer sits right below the
        // scaled content.
        return mWebView.getY() + getWebViewHeight();
    }

    /**
     * A zero height returns 0 early.
     */
    private int getScaledContentHeight() {
        if (mWebView.getHeight() == 0) {
            return mWebView.getHeight();
        }

        // Content height scaled by the web view's zoom factor
        return Math.round(getWebViewContentHeight() * getWebViewScaleFactor());
    }

    private int getWebViewHeight() {
        if (isContentLessThenView()) {
            // For short content only the scaled content part counts, capped at the web view's
            // height.
            return Math.min(mWebView.getHeight(), getScaledContentHeight());
        } else {
            return mWebView.getHeight();
        }
    }

    private int getWebViewVerticalScrollRange() {
        if (isContentLessThenView()) {
            return getScaledContentHeight();
        } else {
            return mWebView.computeVerticalScrollRange();
        }
    }

    public int getMaxWebViewScrollY() {
        // Clamped at zero so content shorter than the web view gives no inner scroll.
        return Math.max(0, getWebViewVerticalScrollRange() - mWebView.getHeight());
    }

    private int getMaxWebViewScrollX() {
        return mWebView.computeHorizontalScrollRange() - mWebView.getWidth();
    }

    private int getHeaderScrollY() {
        return mHeaderScrollY;
    }

    private int getWebViewScrollY() {
        return mWebView.getScrollY();
    }

    private int getScrollContainerX() {
        return mWebView.getScrollX();
    }

    final public int getScrollContainerY() {
        // Sums the offsets in chain order; the web view part is skipped while it is hidden, to
        // match computeVerticalScrollRange.
        int scrollY = 0;
        scrollY += getHeaderScrollY();
        if (isWebViewVisible()) {
            scrollY += getWebViewScrollY() + mWebViewOverScroll;
        }
        scrollY += mFooterScrollY;
        return scrollY;
    }

    private boolean isWebViewVisible() {
        return mWebView.getVisibility() == View.VISIBLE;
    }

    private boolean mUsingJsCalculatedHeight;

    private boolean isContentLessThenView() {
        // A content height of 0, as before any height is known, counts as not shorter.
        return getWebViewContentHeight() != 0 && getWebViewContentHeight() < mWebView.getHeight();
    }

    /**
     * Example: height 1000, range 3000 and a toolbar of 100 give 3 * 100 = 300 plus scrollY 500 *
     * 900 / 1000 = 450, an offset of 750.
     */
    protected int computeVerticalScrollOffset() {
        float coof = (float) computeVerticalScrollRange() / getHeight();
        float toolbarHeight = mToolbarAnimator != null ? (float) mToolbarAnimator.getToolbarHeight() * coof : 0;
        float coof2 = (float) computeVerticalScrollExtent() / getHeight();
        return Math.round((float)getScrollContainerY() * coof2 + toolbarHeight);
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Header and footer heights are always counted; the web view range only while it is
        // visible.
        int height = 0;
        if (isWebViewVisible()) {
            height += getWebViewVerticalScrollRange();
        }
        height += getHeaderHeight();
        height += getFooterHeight();
        return height;
    }

    public int getMaxScrollContainerY() {
        return Math.max(0, computeVerticalScrollRange() - getHeight());
    }

    protected int computeVerticalScrollExtent() {
        // The toolbar's height, when an animator is set, is taken off the visible extent.
        int height = getHeight();
        if (mToolbarAnimator != null) {
            height -= mToolbarAnimator.getToolbarHeight();
        }
        return height;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollContainerX();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mWebView.computeHorizontalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    public void setScrollX(final int value) {
        // ignored, the scroll position is kept by the scrollers
    }

    @Override
    public void setScrollY(final int value) {
        // ignored, the scroll position is kept by the scrollers
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setClickListener(final ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setToolbarAnimator(final ToolBarAnimator toolbarAnimator) {
        mToolbarAnimator = toolbarAnimator;
    }

    private ToolBarAnimator mToolbarAnimator;

    @Override
    public boolean canScrollVertically(final int direction) {
        // Negative directions check the top edge and positive ones the bottom edge; direction 0
        // reports false.
        if (direction < 0) {
            return getScrollContainerY() > getWebViewVerticalMargin();
        } else if (direction != 0) {
            return getScrollContainerY() + getWebViewVerticalMargin() < getMaxScrollContainerY();
        }

        return false;
    }

    /**
     * Third stage in the forward chain, after the web view's own scroll and before the footer
     * stage.
     */
    private class WebViewExtendScroller implements VerticalScroller {

        @Override
        public int scrollVertically(int deltaY) {
            if (isWebViewVisible()) {
                // Example: a limit of 50 with a shift of 30 and delta +40 gives 70, so the shift
                // becomes 50 and 20 is passed on; a shift pushed below zero returns that negative
                // overflow instead.
                mWebViewOverScroll += deltaY;
                if (mWebViewOverScroll < 0) {
                    deltaY = mWebViewOverScroll;
                    mWebViewOverScroll = 0;
                } else if (mWebViewOverScroll > getMaxWebViewAdditionalExtent()) {
                    deltaY = mWebViewOverScroll - getMaxWebViewAdditionalExtent();
                    mWebViewOverScroll = getMaxWebViewAdditionalExtent();
                } else {
                    deltaY = 0;
                }
                // Repositions the web view and footer from the new shift.
                mWebView.setY(getWebViewTop());
                updateFooterY();
            }
            return deltaY;
        }
    }

    /**
     * Runs on every non-zero vertical pass, as the last stage going forward and the first going
     * back, so the web view and footer positions are recomputed after each such scroll.
     */
    private class FooterScroller implements VerticalScroller {

        @Override
        public int scrollVertically(int deltaY) {
            mFooterScrollY += deltaY;
            if (mFooterScrollY < 0) {
                deltaY = mFooterScrollY;
                mFooterScrollY = 0;
            } else if (mFooterScrollY > getFooterScrollLimit()) {
                deltaY = mFooterScrollY - getFooterScrollLimit();
                mFooterScrollY = getFooterScrollLimit();
            } else {
                deltaY = 0;
            }
            mWebView.setY(getWebViewTop());
            updateFooterY();
            return deltaY;
        }

        private int getFooterScrollLimit() {
            // Bounded both by the footer rule and by the container's overall maximum.
            return Math.min(getMaxScrollContainerY(), getMaxFooterScroll());
        }
    }

    /**
     * Scrolls the web view's own content and passes on whatever falls outside 0 to the web view's
     * maximum.
     */
    private class WebViewInnerScroller implements HorizontalScroller, VerticalScroller {

        @Override
        public int scrollVertically(int deltaY) {
            if (isWebViewVisible()) {
                int wantToScroll = mWebView.getScrollY() + deltaY;

                int webViewDeltaY = 0;

                // need scroll from current to...
                int resultYScroll = 0;

                // Example: scrollY 100, max 300 and delta +250 ask for 350, so the web view moves
                // to 300 and 50 is passed on; delta -150 asks for -50, so it stops at 0 and -50 is
                // passed on.
                if (wantToScroll > getMaxWebViewScrollY()) {
                    deltaY = wantToScroll - getMaxWebViewScrollY();
                    resultYScroll = getMaxWebViewScrollY();
                } else if (wantToScroll < 0) {
                    resultYScroll = 0;
                    deltaY = wantToScroll;
                } else {
                    deltaY = 0;
                    resultYScroll = wantToScroll;
                }

                // The web view moves only by the difference to the clamped target, which can be
                // zero when it is already at a bound.
                webViewDeltaY = resultYScroll - mWebView.getScrollY();
                mWebView.scrollBy(0, webViewDeltaY);
            }
            return deltaY;
        }

        @Override
        public int scrollHorizontally(int deltaX) {
            if (isWebViewVisible()) {
                // Same clamping as the vertical case, applied to the web view's horizontal pan.
                int wantToScroll = mWebView.getScrollX() + deltaX;

                int webViewDeltaX = 0;
                int resultXScroll = 0;

                if (wantToScroll < 0) {
                    resultXScroll = 0;
                    deltaX = wantToScroll;
                } else if (wantToScroll > getMaxWebViewScrollX()) {
                    resultXScroll = getMaxWebViewScrollX();
                    deltaX = wantToScroll - getMaxWebViewScrollX();
                } else {
                    resultXScroll = wantToScroll;
                    deltaX = 0;
                }

                webViewDeltaX = resultXScroll - mWebView.getScrollX();
                mWebView.scrollBy(webViewDeltaX, 0);
            }
            return deltaX;
        }
    }

    public void checkVerticalBounds() {
        final int scrollY = mWebView.getScrollY();
        // Example: web scrollY 100 with 60 of header room left makes the header take 60 and return
        // 40, then the web view scrolls by 40 - 100 = -60 to 40, so the summed position stays the
        // same.
        if (scrollY > 0) {
            int remainder = mHeaderScroller.scrollVertically(scrollY);
            mWebViewInnerScroller.scrollVertically(remainder - scrollY);
        }

        // Web view and footer positions are refreshed even when nothing moved.
        mWebView.setY(getWebViewTop());
        updateFooterY();
    }

    /**
     * First stage forward and last going back, so the header scrolls away before web content
     * scrolls, and content returns to its top before the header comes back.
     */
    private class HeaderScroller implements VerticalScroller {

        @Override
        public int scrollVertically(int deltaY) {
            final int prevScrollY = mHeaderScrollY;
            final int requestedDeltaY = deltaY;
            mHeaderScrollY += deltaY;
            if (mHeaderScrollY < 0) {
                deltaY = mHeaderScrollY;
                mHeaderScrollY = 0;
            } else if (mHeaderScrollY > getHeaderScrollLimit()) {
                deltaY = mHeaderScrollY - getHeaderScrollLimit();
                mHeaderScrollY = getHeaderScrollLimit();
            } else {
                deltaY = 0;
            }

            // Translations are applied when the offset moved or any non-zero delta was asked for,
            // so a clamped request still re-syncs them.
            if (prevScrollY - getHeaderScrollY() != 0 || requestedDeltaY != 0) {
                // Header and web view are moved by translation, not by layout
                mHeader.setTranslationY(-mHeaderScrollY);
                mWebView.setTranslationY(-mHeaderScrollY);
            }

            return deltaY;
        }

        private int getHeaderScrollLimit() {
            // The container's maximum caps this, so a header taller than the available range
            // cannot scroll further than that range.
            return Math.min(getMaxScrollContainerY(), getHeaderHeight());
        }
    }

    // Passes a delta through the chained scrollers, each one getting the remainder of the
    // previous one; scrolling back walks the chain in reverse order.
    private class MailMessageContainerScroller implements HorizontalScroller, VerticalScroller {

        /**
         * List order is the forward order; the loops below walk it backwards for negative deltas.
         */
        List<VerticalScroller> verticalScrollers = new ArrayList<VerticalScroller>();
        List<HorizontalScroller> horizontalScrollers = new ArrayList<HorizontalScroller>();

        public MailMessageContainerScroller() {
            verticalScrollers.add(mHeaderScroller);
            verticalScrollers.add(mWebViewInnerScroller);
            verticalScrollers.add(new WebViewExtendScroller());
            verticalScrollers.add(mFooterScroller);

            horizontalScrollers.add(mWebViewInnerScroller);
        }

        @Override
        public int scrollVertically(int deltaY) {
            // A zero delta calls no scroller at all.
            if (deltaY > 0) {
                for (int i = 0; i < verticalScrollers.size(); i++) {
                    deltaY = verticalScrollers.get(i).scrollVertically(deltaY);
                }
            } else if (deltaY < 0) {
                for (int i = verticalScrollers.size() - 1; i >= 0; i--) {
                    deltaY = verticalScrollers.get(i).scrollVertically(deltaY);
                }
            }
            return deltaY;
        }

        @Override
        public int scrollHorizontally(int deltaX) {
            if (deltaX > 0) {
                for (int i = 0; i < horizontalScrollers.size(); i++) {
                    deltaX = horizontalScrollers.get(i).scrollHorizontally(deltaX);
                }
            } else if (deltaX < 0) {
                for (int i = horizontalScrollers.size() - 1; i >= 0; i--) {
                    deltaX = horizontalScrollers.get(i).scrollHorizontally(deltaX);
                }
            }
            return deltaX;
        }
    }

    /**
     * Must stay declared after the three scroller fields at the top, because fields are
     * initialized in order and its constructor puts them into its lists.
     */
    private MailMessageContainerScroller mContainerScroller = new MailMessageContainerScroller();

    /**
     * Resizing can leave the header's translation out of step with the header offset; this puts it
     * back.
     */
    private class HeaderSizeChangedListener implements EditableHeaderLayout.OnSizeChangedListener {
        @Override
        public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            // Acts only when the translation differs, so a resize that keeps it in step changes
            // nothing.
            if (mHeader.getTranslationY() != -mHeaderScrollY) {
                EditableHeaderLayout header = (EditableHeaderLayout) mHeader;
                // The listener is detached while the translation is set and reattached afterwards,
                // so it cannot run again from inside itself.
                header.setOnSizeChangedListener(null);
                mHeader.setTranslationY(-mHeaderScrollY);
                header.setOnSizeChangedListener(this);
            }
        }
    }

}
