/*
 * Lays out a horizontal stack of adapter-supplied slides and lets the user drag, fling or tap them
 * between two states: hidden, parked as a strip at the right edge, and shown, at their adapter
 * offset. Each child carries a SlideInfo tag whose offset is the slide's shift from its adapter
 * offset, and layout, drawing, hit testing and listener callbacks all read it. Touches pass from
 * onInterceptTouchEvent and onTouchEvent into SlideScroller, which turns finger moves and its own
 * animation steps into onScrolled deltas. SlideScrollListener applies each delta through
 * animateSlide, snaps the current slide shown or hidden on release, and on scroll end advances
 * currentPosition and reports the selection. Child views are indexed in reverse, so logical index
 * 0 is the last view and draws over the rest, and covered regions are cut out of each slide's clip
 * before it draws.
 */
package ru.pelraro.view.slide;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "SlideStack")
public class SlideStackView extends ViewGroup {

    private static final Log log = Log.getLog(SlideStackView.class);

    /**
     * Pixel width a hidden slide at position 0 keeps at the right; getOffsetForIndex adds stepSize
     * per later position, so with defaults 150 and 50 position 2 keeps 250 px.
     */
    private int baseOffset;
    /**
     * Largest leftward shift layoutSlides gives the last slide while the slide before it is still
     * at offset 0.
     */
    private int stackOffset;

    private OnSlideScrollListener scrollListener;

    private int stepSize;

    private boolean firstChildVisible;
    private Drawable leftShadow;
    /**
     * Extra pixels a rightward fling aims past the current slide's hide bound.
     */
    private int spacing;
    /**
     * Distance below offset 0 that a leftward fling aims for.
     */
    private int edgeSpacing;
    private Drawable rightShadow;

    /**
     * Delta actually applied to the current child on this step; applyScroll may replace the raw
     * delta with a damped one, and onScrollEnd resets it to 0.
     */
    private int scrollDelta;
    /**
     * Overscroll bookkeeping: accumulatedScroll is the damped distance already applied past an
     * edge, and scrollOffset is the matching raw distance, kept at about flingScale times it.
     */
    private int scrollOffset;
    private int accumulatedScroll;

    /**
     * Divisor from raw drag distance to overscroll movement, so past an edge a dragged slide
     * follows the finger at one sixth of its speed.
     */
    private final float flingScale = 6.0f;
    /**
     * Deceleration factor handed to the scroller for non-drag overscroll, and the base of both
     * interpolators below.
     */
    private final float dragScale = 5.0f;
    /**
     * Earlier slides follow the current slide's overscroll less the deeper they are; the slide
     * just before current (position totalItems - 1) follows fully. Example: current 3, position 1
     * gives input * 3 / (5 * 2), or 0.3 of the input.
     */
    private final OverscrollInterpolator stackInterpolator = new OverscrollInterpolator() {
        @Override
        public float interpolate(int totalItems, int position, float input) {
            if (totalItems - 1 == position) {
                return input;
            }
            return input * 3 / (dragScale * (totalItems - position));
        }
    };
    /**
     * Gives a quarter of the input, since dragScale - 1 is 4.
     */
    private final OverscrollInterpolator edgeInterpolator = new OverscrollInterpolator() {
        @Override
        public float interpolate(int totalItems, int position, float input) {
            return input * 1 / (dragScale - 1);
        }
    };

    /**
     * Set once this view claims the current gesture; cleared on UP or CANCEL.
     */
    private boolean dragging;
    /**
     * Set when the gesture belongs to a child, either a vertical move past slop or a horizontal
     * one a child can scroll, so later moves are not intercepted.
     */
    private boolean verticalScroll;
    private boolean attachedToWindow;
    /**
     * While set, addView uses addViewInLayout and flags the child for remeasure instead of
     * requesting a new layout.
     */
    private boolean inLayout;

    /**
     * Adapter position of logical child index 0; getChildIndex and getLastIndex add it to a child
     * index.
     */
    private int firstPosition;
    /**
     * Adapter position of the slide that drags move; slides before it sit hidden on their bounds
     * and slides after it rest at their adapter offsets.
     */
    private int currentPosition;

    /**
     * Extra reach to the left of the hidden strips that still counts as a hit when hitTestSlides
     * runs with allowDrag.
     */
    private int edgeWidth;

    /**
     * Touch-down point from onInterceptTouchEvent; hitTestSlides tests this, not the latest move.
     */
    private float downX;
    private float downY;
    private int activePointerId;
    private boolean drawLastShadow;
    private final int touchSlop;

    /**
     * Union of the old and new areas of children moved by offsetChild, invalidated once at the end
     * of animateSlide and cleared by onLayout.
     */
    private final Rect dirtyRect;
    private final DataSetObserver dataObserver = new Observer();
    private SlideStateAdapter adapter;
    private final ViewConfiguration viewConfig;
    private final SlideScroller scroller;
    private SlideStackStateListener stateListener;

    /**
     * Receives one scroll session in order: onScrollStart once, onScrolled per move or animation
     * step, onScrollRelease when the finger lifts or the first animation ends, and onScrollEnd
     * after the release animation.
     */
    public static interface ScrollingListener {
        public void onScrollStart();

        public void onScrolled(int delta);

        public void onScrollEnd();

        public void onScrollRelease();
    }

    /**
     * Acts as both scroll callback and gesture listener for SlideScroller, turning its deltas into
     * slide movement and its fling and tap gestures into targets.
     */
    private final class SlideScrollListener extends GestureDetector.SimpleOnGestureListener
            implements ScrollingListener {

        /**
         * Position at the start of the first session; onScrollEnd compares it with currentPosition
         * so onSlideSelected fires only on a change.
         */
        private int lastPosition = -1;

        SlideScrollListener() {
        }

        public void onScrolled(int delta) {
            // A zero step is dropped, so no layout or listener work runs for a tick that moved
            // nothing.
            if (delta == 0) {
                return;
            }
            animateSlide(delta);
        }

        public void onScrollStart() {
            // Only the first session seeds lastPosition; afterwards only onScrollEnd updates it.
            if (lastPosition == -1) {
                lastPosition = currentPosition;
            }
        }

        /**
         * A confirmed tap on a hidden strip brings the previous slide back with an animation; taps
         * are ignored while detached.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (attachedToWindow && hitTestSlides(false)) {
                showPrevious(true);
                return true;
            }
            return super.onSingleTapConfirmed(e);
        }

        public void onScrollEnd() {
            // If the release animation hid the current slide, the next slide becomes current.
            // Example: slide 2 was hidden, so current becomes 3 and onSlideSelected(3) fires
            // unless the session began at 3.
            if (!getSlideInfoAt(getCurrentChildIndex()).visible) {
                currentPosition += 1;
            }
            if (currentPosition != lastPosition) {
                notifyPositionChanged();
                lastPosition = currentPosition;
            }
            scrollDelta = 0;
        }

        public void onScrollRelease() {
            // Decides by half the width of the next slide: a slide dragged further right than that
            // hides, otherwise it snaps back to offset 0. Example: next slide 800 wide, offset 450
            // is over 400 and hides; offset 300 returns to 0.
            final SlideInfo info = getSlideInfoAt(currentPosition);
            // The last child uses itself as neighbour, since no next child exists.
            final int neighbourIndex = info.adapterIndex
                    + (info.adapterIndex >= getChildCount() - 1 ? 0 : 1);
            final View neighbour = getChildAtIndex(neighbourIndex);
            if (info.offset > neighbour.getWidth() / 2) {
                // The last adapter slide never hides; it always returns to offset 0.
                if (currentPosition == adapter.getCount() - 1) {
                    info.visible = true;
                    scroller.animateBy(info.offset, 0);
                } else {
                    // animateBy lowers offset by hideTarget, leaving the slide's left edge on
                    // getBoundForIndex(currentPosition).
                    int hideTarget = getCurrentHideTarget();
                    info.visible = false;
                    scroller.animateBy(hideTarget, 0);
                }
            } else {
                // Removing the whole offset brings the slide back to its adapter offset.
                info.visible = true;
                scroller.animateBy(info.offset, 0);
            }
        }

        /**
         * Returning true marks the gesture as handled; movement itself comes from
         * SlideScroller.onTouch, not from this callback.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return true;
        }

        /**
         * Aims at a fixed target instead of using the detector's speed: a rightward fling goes to
         * the hide bound plus spacing, a leftward one to edgeSpacing below zero, starting at the
         * speed that covers the remaining distance under the scroller's deceleration.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            scroller.isDragging();
            final SlideInfo info = getSlideInfoAt(currentPosition);
            final int target = getFlingTarget(velocityX);
            final int delta = target - info.offset;
            final int speed = (int)getFlingSpeed(delta);
            // Negated because onScrolled deltas are subtracted from offset, so a fling of -speed
            // raises offset toward the target.
            scroller.flingWith(-speed);
            return true;
        }

        private int getFlingTarget(float velocityX) {
            final int target;
            if (velocityX > 0) {
                // Example: right 1080, current 1, baseOffset 150, stepSize 50, adapter offset 80,
                // spacing 10 give 1080 - 200 - 80 + 10 = 810.
                target = getBoundForIndex(currentPosition) - getAdapterOffset(currentPosition) + spacing;
            } else {
                target = 0 - edgeSpacing;
            }
            return target;
        }

        private float getFlingSpeed(int delta) {
            // From v squared equals 2 a d: deceleration 2000 and delta 400 give sqrt(1600000),
            // about 1265, carrying the sign of delta.
            final float speed = (float)Math.sqrt(
                scroller.getDefaultDeceleration() * 2.0f * Math.abs(delta)
            );
            return delta < 0 ? -speed : speed;
        }
    }

    /**
     * Drives one scroll session from finger moves or from its own animation, feeding deltas to the
     * ScrollingListener. A Handler steps animations on message 0 (first phase) or 1 (release
     * snap); the end of 0 calls finishScroll and the end of 1 calls endScroll.
     */
    public static class SlideScroller extends Scroller implements View.OnTouchListener {

        private final ScrollingListener listener;
        private final GestureDetector gestureDetector;

        private boolean dragging;
        private boolean scrolling;

        private float lastTouchX;

        private int lastScrollX;
        private final Handler animationHandler = new AnimationHandler();
        private boolean finishing;
        /**
         * Pointer followed in onTouch; -1 until the view sets it on DOWN, and events whose tracked
         * pointer is missing are skipped.
         */
        private int pointerId = -1;

        public SlideScroller(Context context, ScrollingListener listener,
                GestureDetector.OnGestureListener gestureListener) {
            super(context);

            this.listener = listener;
            this.gestureDetector = new GestureDetector(context, gestureListener);
            this.gestureDetector.setIsLongpressEnabled(false);
        }

        /**
         * Starts from x 0 so the handler's running differences of getCurrX add up to exactly dx; a
         * zero duration means 500.
         */
        public void animateBy(int dx, int duration) {
            forceFinished(true);
            lastScrollX = 0;
            startScroll(0, 0, dx, 0, duration != 0 ? duration : 500);
            postAnimation(0);
            beginScroll();
        }

        /**
         * Leaves the distance to the base fling with unbounded x limits; unlike animateBy it does
         * not call beginScroll.
         */
        public void flingWith(int velocityX) {
            lastScrollX = 0;
            fling(lastScrollX, 0, velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
            postAnimation(0);
        }

        public void stop() {
            forceFinished(true);
            cancelMessages();
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A DOWN without the tracked pointer is skipped before anything is reset.
                final int index = MotionEventCompat.findPointerIndex(event, pointerId);
                if (index == -1) {
                    break;
                }
                final float x = MotionEventCompat.getX(event, index);
                lastTouchX = x;
                finishing = false;
                // A new touch catches a running animation: it stops and its pending steps are
                // removed.
                forceFinished(true);
                cancelMessages();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(event, pointerId);
                if (index == -1) {
                    break;
                }
                final float touchX = MotionEventCompat.getX(event, index);
                // Truncated to whole pixels, and lastTouchX moves only when a pixel was used, so
                // sub-pixel moves add up across events instead of being lost.
                final int deltaX = (int)(touchX - lastTouchX);
                if (deltaX != 0) {
                    dragging = true;
                    beginScroll();
                    // Negated: a finger moving right by 5 gives onScrolled(-5), which raises the
                    // slide's offset by 5 so it follows the finger.
                    listener.onScrolled(-deltaX);
                    lastTouchX = touchX;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                pointerId = -1;
                break;
            }
            }

            // The release snap starts here only when the detector did not take the UP (no fling)
            // or the view is past an edge; a fling calls finishScroll when its own animation ends.
            final boolean detected = gestureDetector.onTouchEvent(event);
            if ((!detected || ((SlideStackView)v).isOutOfBounds())
                    && (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                finishScroll();
            }

            // Always true, so the view keeps receiving the rest of the gesture.
            return true;
        }

        private void postAnimation(int message) {
            // Both message kinds are removed first, so only one animation loop is pending at a
            // time.
            cancelMessages();
            animationHandler.sendEmptyMessage(message);
        }

        private void cancelMessages() {
            animationHandler.removeMessages(0);
            animationHandler.removeMessages(1);
        }

        private void finishScroll() {
            finishing = true;
            // onScrollRelease usually calls animateBy, which posts message 0; postAnimation(1)
            // then removes it and posts 1, so the snap runs as the release phase and ends in
            // endScroll. In the other order the snap would end by releasing again.
            listener.onScrollRelease();
            postAnimation(1);
        }

        private void beginScroll() {
            // Guarded so onScrollStart fires once per session although every move calls this.
            if (scrolling) {
                return;
            }
            finishing = false;
            scrolling = true;
            listener.onScrollStart();
        }

        /**
         * Runs when the release animation finishes; clearing scrolling lets the next touch start a
         * fresh session.
         */
        void endScroll() {
            if (!scrolling) {
                return;
            }
            finishing = false;
            listener.onScrollEnd();
            scrolling = false;
        }

        private final class AnimationHandler extends Handler {

            AnimationHandler() {
            }

            /**
             * Each step advances the animation, sends the change since the last step and reposts
             * itself with no delay until finished.
             */
            public void handleMessage(Message msg) {
                computeScrollOffset();
                final int currx = getCurrX();
                final int dx = lastScrollX - currx;
                lastScrollX = currx;
                if (dx != 0) {
                    listener.onScrolled(-dx);
                }
                // Both values are ints, so this finishes as soon as the current x equals the final
                // x.
                if (Math.abs(currx - getFinalX()) < 1) {
                    forceFinished(true);
                }
                if (!isFinished()) {
                    animationHandler.sendEmptyMessage(msg.what);
                } else {
                    if (msg.what == 0) {
                        finishScroll();
                    } else {
                        endScroll();
                    }
                }
            }
        }

        boolean isActive() {
            return scrolling;
        }

        boolean isFinishing() {
            return finishing;
        }

        boolean isDragging() {
            return dragging;
        }

        void setPointerId(int pointerId) {
            this.pointerId = pointerId;
        }

        /**
         * Used when the tracked pointer changes, so the next move delta is measured from the new
         * pointer's x.
         */
        void setTouchX(float x) {
            this.lastScrollX = (int)x;
            this.lastTouchX = x;
        }
    }

    /**
     * Per-child state lives in a view tag, created on first access with offset 0, visible set and
     * adapterIndex -1.
     */
    private SlideInfo getOrCreateSlideInfo(View child) {
        SlideInfo info = (SlideInfo)child.getTag(
            R.id.slide_info
        );
        if (info == null) {
            info = new SlideInfo();
            child.setTag(R.id.slide_info, info);
        }
        return info;
    }

    public SlideStackView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.style.Theme_Black);
    }

    public SlideStackView(Context context) {
        this(context, null);
    }

    public SlideStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.dirtyRect = new Rect();

        // ViewGroups skip their own drawing by default; clearing the flag lets this view draw.
        setWillNotDraw(false);
        readAttributes(context, attrs);

        viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        // Makes the framework consult getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);

        SlideScrollListener slideScrollListener = new SlideScrollListener();
        // One instance serves as both scroll listener and gesture listener.
        scroller = new SlideScroller(context, slideScrollListener, slideScrollListener);
    }

    /**
     * Defaults are raw pixel counts, not density-scaled; the TypedArray is recycled in finally
     * even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SlideStackView,
                0,
                0
            );

            baseOffset = a.getDimensionPixelSize(
                R.styleable.SlideStackView_baseOffset,
                150
            );

            stepSize = a.getDimensionPixelSize(
                R.styleable.SlideStackView_stepSize,
                50
            );

            leftShadow = a.getDrawable(R.styleable.SlideStackView_leftShadow);

            spacing = a.getDimensionPixelSize(
                R.styleable.SlideStackView_spacing,
                10
            );

            edgeSpacing = a.getDimensionPixelSize(
                R.styleable.SlideStackView_edgeSpacing,
                10
            );

            stackOffset = a.getDimensionPixelSize(
                R.styleable.SlideStackView_stackOffset,
                0
            );

            firstChildVisible = a.getBoolean(
                R.styleable.SlideStackView_firstChildVisible,
                true
            );

            drawLastShadow = a.getBoolean(
                R.styleable.SlideStackView_drawLastShadow,
                false
            );

            rightShadow = a.getDrawable(R.styleable.SlideStackView_rightShadow);

            edgeWidth = a.getDimensionPixelSize(
                R.styleable.SlideStackView_edgeWidth,
                0
            );
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final Rect childRect = getChildBounds(child);
        drawChildShadow(canvas, child);
        drawEdgeShadows(canvas, child);
        try {
            canvas.save();
            canvas.clipRect(childRect);
            return super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restore();
        }
    }

    /**
     * Sizes the background rect: the uncovered area, widened right up to the left edge of the
     * slide above when a gap opens, to the view's left for the last child and to the view's right
     * for index 0.
     */
    private void drawChildShadow(Canvas canvas, View child) {
        final int index = getChildIndex(child);
        final Rect boundsRect = getChildBounds(child);
        if (index >= 1) {
            final View leftChild = getChildAtIndex(index - 1);
            final Rect leftRect = getChildBounds(leftChild);
            if (leftRect.left > boundsRect.right) {
                boundsRect.right = leftRect.left;
            }
        }
        // getChildCount() + firstPosition - 1 is the adapter position of the last child.
        if (index == getChildCount() + firstPosition - 1) {
            boundsRect.left = getLeft();
        }
        if (index == 0) {
            boundsRect.right = getRight();
        }
        if (!boundsRect.isEmpty()) {
            drawSlideBackground(canvas, index, boundsRect);
        }
    }

    protected void drawSlideBackground(Canvas canvas, int position, Rect bounds) {
        final SlideInfo info = getSlideInfoAt(position);
        final Drawable background = info.background;
        // Nothing is drawn when the adapter gave no background for the slide.
        if (background != null) {
            try {
                canvas.save();
                canvas.clipRect(bounds);
                background.setBounds(bounds);
                background.draw(canvas);
            } finally {
                canvas.restore();
            }
        }
    }

    private void drawEdgeShadows(Canvas canvas, View child) {
        // Every shadow depends on leftShadow: without it the right shadow is skipped too.
        if (leftShadow == null) {
            return;
        }
        final int index = getChildIndex(child);
        final Rect childRect = new Rect();
        child.getHitRect(childRect);
        // The last adapter slide gets a left shadow only when drawLastShadow is set.
        if (index != adapter.getCount() - 1 || drawLastShadow) {
            drawShadow(canvas, index, getLeftShadowRect(childRect), leftShadow);
        }
        if (index == 0) {
            if (!firstChildVisible || rightShadow == null) {
                return;
            }
            drawShadow(canvas, index, getRightShadowRect(childRect), rightShadow);
        }
    }

    /**
     * The drawable keeps its full bounds while the clip is trimmed by covered slides, so a partly
     * covered shadow is cut rather than squeezed; setBounds runs first because
     * subtractCoveredRects changes shadowRect.
     */
    protected void drawShadow(Canvas canvas, int index, Rect shadowRect, Drawable shadow) {
        shadow.setBounds(shadowRect);
        subtractCoveredRects(shadowRect, index);
        try {
            canvas.save();
            canvas.clipRect(shadowRect);
            shadow.draw(canvas);
        } finally {
            canvas.restore();
        }
    }

    /**
     * A strip as wide as the drawable's intrinsic width just left of the child, or an empty rect
     * without a drawable.
     */
    private Rect getLeftShadowRect(Rect childRect) {
        if (leftShadow == null) {
            return new Rect();
        }
        return new Rect(
            childRect.left - leftShadow.getIntrinsicWidth(),
            childRect.top,
            childRect.left,
            childRect.bottom
        );
    }

    private Rect getRightShadowRect(Rect childRect) {
        if (rightShadow == null) {
            return new Rect();
        }
        return new Rect(
            childRect.right,
            childRect.top,
            childRect.right + rightShadow.getIntrinsicWidth(),
            childRect.bottom
        );
    }

    /**
     * The child's view rect minus every slide drawn over it.
     */
    private Rect getChildBounds(View child) {
        final Rect bounds = getViewRect(child);
        subtractCoveredRects(bounds, getChildIndex(child));
        return bounds;
    }

    private void subtractCoveredRects(Rect bounds, int selfIndex) {
        // Index -1 from getChildIndex means the view is not in this stack, and nothing is cut;
        // child indices below selfIndex - firstPosition are the slides drawn above.
        if (selfIndex < 0) {
            return;
        }
        for (int i = selfIndex - firstPosition - 1; i >= 0; --i) {
            final View otherChild = getChildAtIndex(i);
            final Rect otherRect = getViewRect(otherChild);
            subtractRect(bounds, otherRect);
        }
    }

    /**
     * A Rect holds no holes, so when otherRect lies inside clip it is widened to clip's full
     * height and past its right edge, and clip keeps only the part left of it. Example: clip
     * (0,0,100,100) minus (40,10,60,90) becomes (0,0,40,100). otherRect is changed in place.
     */
    private static boolean subtractRect(Rect clip, Rect otherRect) {
        boolean cut = cutRect(clip, otherRect);
        if (!cut && clip.contains(otherRect)) {
            otherRect.right = clip.right + 1;
            otherRect.top = clip.top;
            otherRect.bottom = clip.bottom;
            cut = cutRect(clip, otherRect);
        }
        return cut;
    }

    /**
     * Trims clip on each side that the overlap shares with it; returns false when nothing was cut,
     * including when otherRect lies strictly inside clip.
     */
    private static boolean cutRect(Rect clip, Rect otherRect) {
        if (clip.isEmpty() || otherRect.isEmpty()) {
            return false;
        }
        if (otherRect.contains(clip)) {
            clip.setEmpty();
            return true;
        }
        if (clip.contains(otherRect)) {
            return false;
        }
        // intersect overwrites otherRect with the overlap, which the edge comparisons below rely
        // on.
        final boolean intersect = otherRect.intersect(clip);
        if (!intersect) {
            return false;
        }
        boolean cut = false;
        if (clip.left == otherRect.left) {
            clip.left = otherRect.right;
            cut = true;
        }
        if (clip.right == otherRect.right) {
            clip.right = otherRect.left;
            cut = true;
        }
        if (clip.top == otherRect.top) {
            clip.top = otherRect.bottom;
            cut = true;
        }
        if (clip.bottom == otherRect.bottom) {
            clip.bottom = otherRect.top;
            cut = true;
        }
        // When the overlap spans clip's full height both top and bottom are reassigned and end up
        // swapped, as (0,100,40,0) in the example above; sort puts them back.
        clip.sort();
        return cut;
    }

    public boolean getChildVisibleRect(View child, Rect r, Point offset) {
        return super.getChildVisibleRect(child, r, offset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        );
        final int width = getMeasuredWidth();
        final int childHeight = getMeasuredHeight();
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        inLayout = true;
        layoutChildren();
        inLayout = false;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAtIndex(i);
            if (child.getVisibility() != GONE) {
                final int visSpec = MeasureSpec.makeMeasureSpec(
                    width - (getOffsetForIndex(firstPosition + i - 1)
                        + getAdapterOffset(firstPosition + i)), MeasureSpec.EXACTLY
                );
                child.measure(visSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w == oldw || oldw == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAtIndex(i);
            final SlideInfo info = getOrCreateSlideInfo(child);
            final int offset = (int)(
                ((float)info.offset / (oldw - getOffsetForIndex(info.adapterIndex)
                    - getAdapterOffset(info.adapterIndex)))
                * (w - getOffsetForIndex(info.adapterIndex) - getAdapterOffset(info.adapterIndex))
            );
            setChildPosition(child, getAdapterOffset(info.adapterIndex) + offset);
            info.offset = offset;
        }
        layoutSlides();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        layoutChildren();
        inLayout = false;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            layoutChild(getChildAtIndex(i), firstPosition + i, changed);
        }
        dirtyRect.setEmpty();
    }

    /**
     * Left edge is adapter offset plus offset and right edge the previous position's bound plus
     * offset, so width stays fixed while offset slides the child. On a changed layout, slides
     * before currentPosition are first moved to their hidden place.
     */
    protected void layoutChild(View child, int position, boolean changed) {
        if (child.getVisibility() == GONE) {
            return;
        }
        if (position < currentPosition && changed) {
            hideChild(position);
            notifyScroll(position);
        }
        final LayoutParams lp = (LayoutParams)child.getLayoutParams();
        final SlideInfo info = getOrCreateSlideInfo(child);
        final int left = getAdapterOffset(position) + info.offset;
        final int right = getBoundForIndex(position - 1) + info.offset;
        // Children added during layout were not measured for their slot, so they are measured here
        // once.
        if (lp.needsRemeasure) {
            lp.needsRemeasure = false;
            final int widthSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
        child.layout(left, getTop(), right, getBottom());
    }

    private void layoutChildren() {
        // Only positions after the last existing child are added; existing children are not
        // rebuilt.
        final int position = getChildCount() > 0 ? getLastIndex() + 1 : 0;
        fillFromAdapter(position);
        updateChildVisibility();
    }

    /**
     * Walks from the top slide down, growing a covered rect from the right edge. A slide whose
     * left edge reaches past the covered area stays visible; otherwise it stays visible only if
     * its left shadow still shows, and becomes INVISIBLE if not.
     */
    private void updateChildVisibility() {
        final Rect visibleRect = new Rect();
        visibleRect.left = getRight();
        visibleRect.top = getTop();
        visibleRect.right = getRight();
        visibleRect.bottom = getTop() + getHeight();

        final Rect rootRect = getViewRect(this);

        final int last = getChildCount();
        for (int i = 0; i < last; ++i) {
            final View child = getChildAtIndex(i);
            final Rect childRect = getViewRect(child);
            boolean visible = true;
            if (childRect.left < visibleRect.left && Rect.intersects(rootRect, childRect)) {
                visibleRect.union(childRect);
            } else {
                final Rect shadowRect = getLeftShadowRect(childRect);
                visible = shadowRect.left < visibleRect.left
                    && Rect.intersects(rootRect, shadowRect);
            }
            child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Nothing happens at position 0. The animated path runs a scroller session; the other path
     * applies the whole offset in one animateSlide call. Both move the previous slide by its full
     * offset.
     */
    public void showPrevious(boolean animated) {
        if (currentPosition <= 0) {
            return;
        }
        if (animated) {
            currentPosition -= 1;
            scroller.animateBy(getSlideInfoAt(currentPosition).offset, 0);
        } else {
            currentPosition -= 1;
            animateSlide(getSlideInfoAt(currentPosition).offset);
        }
    }

    /**
     * The child's frame in this view's coordinates, shifted by the child's own scroll.
     */
    protected final Rect getViewRect(View child) {
        final Rect rect = new Rect();
        rect.left = child.getLeft() - child.getScrollX();
        rect.top = child.getTop() - child.getScrollY();
        rect.right = rect.left + (child.getRight() - child.getLeft());
        rect.bottom = rect.top + (child.getBottom() - child.getTop());
        return rect;
    }

    /**
     * Asks the adapter to build each position from position to the end, each wrapped in
     * startUpdate and finishUpdate. onStackFilled fires only when this call added a slide and
     * reached the adapter's count; a missing or empty adapter does nothing.
     */
    private void fillFromAdapter(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int index;
        for (index = position; index < adapter.getCount(); index++) {
            if (firstPosition == -1) {
                firstPosition = 0;
            }
            adapter.startUpdate(this);

            adapter.instantiateSlide(this, index, true);

            adapter.finishUpdate(this);
        }
        if (index > position && adapter.getCount() == index) {
            if (stateListener != null) {
                stateListener.onStackFilled();
            }
        }
    }

    /**
     * Sets offset to bound minus adapter offset, putting the slide's left edge on its bound; bound
     * 880 and adapter offset 80 leave offset 800.
     */
    private void hideChild(int position) {
        final int positionIndex = position - firstPosition;
        final View child = getChildAtIndex(positionIndex);
        final SlideInfo info = getOrCreateSlideInfo(child);
        info.visible = false;
        offsetChild(child, getHideTarget(position));
    }

    /**
     * Accepts any descendant: climbs to the direct child and returns its adapter position. A
     * parent chain that reaches a non-View parent throws ClassCastException, reported as -1.
     */
    public int getChildIndex(View child) {
        try {
            while (true) {
                final View parent = (View)child.getParent();
                if (parent.equals(this)) {
                    break;
                }
                child = parent;
            }
        } catch (ClassCastException e) {
            return -1;
        }

        final int last = getChildCount();
        for (int i = 0; i < last; ++i) {
            if (getChildAtIndex(i).equals(child)) {
                return firstPosition + i;
            }
        }
        return -1;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        final LayoutParams layoutParams = (LayoutParams)params;
        final SlideInfo info = getOrCreateSlideInfo(child);

        if (info.adapterIndex == -1 && adapter != null) {
            // A slide without an index takes the one counted from the top, because slides are
            // added in reverse. This needs an adapter to count from.
            info.adapterIndex = adapter.getCount() - getChildCount() - 1;
        }
        if (adapter != null) {
            info.background = adapter.getBackground(info.adapterIndex);
        }
        if (inLayout) {
            layoutParams.needsRemeasure = true;
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
        // Must follow the add, since hideChild finds the child through getChildAtIndex.
        if (info.adapterIndex >= 0 && info.adapterIndex < currentPosition) {
            hideChild(info.adapterIndex);
        }
    }

    public int getLastIndex() {
        return firstPosition + getChildCount() - 1;
    }

    /**
     * Holds first and current positions plus the adapter's own state; the Parcel constructor reads
     * fields in the order writeToParcel writes them.
     */
    protected static final class SlideStackState extends BaseSavedState {

        private int firstIndex;

        private int currentIndex;

        private Parcelable adapterState;

        public SlideStackState(Parcelable state) {
            super(state);
        }

        public SlideStackState(Parcel source) {
            super(source);
            firstIndex = source.readInt();
            currentIndex = source.readInt();
            adapterState = source.readParcelable(null);
        }

        public static final Parcelable.Creator<SlideStackState> CREATOR
            = new Parcelable.Creator<SlideStackState>() {
            @Override
            public SlideStackState createFromParcel(Parcel source) {
                return new SlideStackState(source);
            }

            @Override
            public SlideStackState[] newArray(int size) {
                return new SlideStackState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(firstIndex);
            out.writeInt(currentIndex);
            out.writeParcelable(adapterState, flags);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SlideStackState ss = new SlideStackState(superState);
        ss.firstIndex = firstPosition;
        ss.currentIndex = currentPosition;
        if (adapter != null) {
            ss.adapterState = adapter.saveState();
        }
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SlideStackState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SlideStackState ss = (SlideStackState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        firstPosition = ss.firstIndex;
        currentPosition = ss.currentIndex;
        if (adapter != null) {
            adapter.restoreState(ss.adapterState, null);
            layoutChildren();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getEdgeFlags() != 0) {
            return false;
        }
        if ((event.getAction() & 0xFF) == MotionEvent.ACTION_POINTER_UP) {
            handlePointerUp(event);
            return true;
        }
        if (!scroller.isActive() && event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTap();
        }
        return scroller.onTouch(this, event);
    }

    private void handleTap() {
        // allowDrag also counts touches up to edgeWidth left of the strips, so a drag can start
        // just outside them.
        if (hitTestSlides(true)) {
            currentPosition -= 1;
        }
    }

    /**
     * Grows a union of hit rects from the slide just before current down to index 0 and stops at
     * the first hit. It tests downX and downY, so it answers for where the gesture started, and
     * returns false at position 0.
     */
    private boolean hitTestSlides(boolean allowDrag) {
        final int touchX = (int)downX;
        final int touchY = (int)downY;
        final Rect clickableRect = new Rect();
        boolean hit = false;
        int i = getPreviousChildIndex();
        while (i >= 0 && !hit) {
            final View child = getChildAtIndex(i);
            final Rect rect = new Rect();
            child.getHitRect(rect);
            clickableRect.union(rect);

            if (clickableRect.contains(touchX, touchY)
                    || (allowDrag && clickableRect.contains(touchX + edgeWidth, touchY))) {
                hit = true;
            }
            --i;
        }
        return hit;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_DOWN) {
            if (dragging) {
                return true;
            }
            if (verticalScroll) {
                return false;
            }
        }
        switch (action) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            dragging = false;
            verticalScroll = false;
            scroller.finishScroll();
            return false;
        }

        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();
            activePointerId = MotionEventCompat.getPointerId(event, 0);
            scroller.setPointerId(activePointerId);
            // A running animation is caught by any down; otherwise only a down on a hidden strip
            // claims the gesture straight away.
            dragging = scroller.isActive() || hitTestSlides(false);
            verticalScroll = false;
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            if (scroller.isDragging()) {
                return true;
            }
            if (activePointerId == -1) {
                break;
            }
            final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            if (pointerIndex < 0 || pointerIndex >= MotionEventCompat.getPointerCount(event)) {
                break;
            }

            final float x = MotionEventCompat.getX(event, pointerIndex);
            final float dx = x - downX;
            final float xDiff = Math.abs(dx);

            final float y = MotionEventCompat.getY(event, pointerIndex);
            final float yDiff = Math.abs(y - downY);
            // A child under the finger that can scroll this way gets the gesture unless the touch
            // is on a hidden strip; verticalScroll is reused to stop intercepting for the rest of
            // it.
            if (dx != 0 && canScrollAt(this, false, (int)dx, (int)x, (int)y)
                    && !hitTestSlides(false)) {
                verticalScroll = true;
                return false;
            }
            // A drag needs more than touchSlop horizontally and more than twice the vertical move.
            // Example with slop 16: dx 30, dy 10 drags; dx 30, dy 20 fails and counts as vertical.
            if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                // Replayed as a DOWN so the scroller stops animations and sets lastTouchX here;
                // the first move is then measured from this point instead of jumping by the slop.
                event.setAction(MotionEvent.ACTION_DOWN);
                handleTap();
                scroller.onTouch(this, event);
                dragging = true;
            } else if (yDiff > touchSlop) {
                verticalScroll = true;
            }
            break;
        }

        case MotionEvent.ACTION_POINTER_UP: {
            handlePointerUp(event);
            break;
        }
        }
        return dragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * When the tracked pointer lifts, the other of the first two pointers takes over; the
     * scroller's pointer and x move to it and any running animation stops.
     */
    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            final float x = MotionEventCompat.getX(event, newPointerIndex);

            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            scroller.setPointerId(activePointerId);
            scroller.setTouchX(x);
            scroller.stop();
        }
    }

    /**
     * Takes a logical child index, which equals an adapter position only while firstPosition is 0.
     */
    private SlideInfo getSlideInfoAt(int position) {
        return getOrCreateSlideInfo(getChildAtIndex(position));
    }

    // Children are kept in reverse order: index 0 is the last child view.
    private View getChildAtIndex(final int index) {
        return getChildAt(getChildCount() - 1 - index);
    }

    private int getCurrentChildIndex() {
        return currentPosition - firstPosition;
    }

    /**
     * -1 at position 0, so hit testing has no strips to check.
     */
    private int getPreviousChildIndex() {
        return currentPosition > 0 ? currentPosition - firstPosition - 1 : -1;
    }

    /**
     * Distance to subtract from offset so the slide's left edge lands on its bound.
     */
    private int getHideTarget(int position) {
        final int bound = getBoundForIndex(position);
        final int target = getAdapterOffset(position)
            + getSlideInfoAt(position - firstPosition).offset - bound;
        return target;
    }

    private int getCurrentHideTarget() {
        final int bound = getBoundForIndex(currentPosition);
        final int target = getAdapterOffset(currentPosition)
            + getSlideInfoAt(getCurrentChildIndex()).offset - bound;
        return target;
    }

    /**
     * x where a hidden slide's left edge rests; position -1 gives getRight().
     */
    private int getBoundForIndex(int position) {
        return getRight() - getOffsetForIndex(position);
    }

    /**
     * Reserved right-hand width per position, 0 for negative positions. With baseOffset 150 and
     * stepSize 50, position 0 gives 150 and position 3 gives 300.
     */
    private int getOffsetForIndex(int position) {
        if (position < 0) {
            return 0;
        } else {
            return baseOffset + stepSize * position;
        }
    }

    /**
     * 0 without an adapter, so geometry still works before one is set.
     */
    private int getAdapterOffset(int position) {
        return adapter == null ? 0 : adapter.getSlideOffset(position);
    }

    /**
     * One step of a session: damp the delta if overscrolled, move the current slide, reposition
     * the others, report progress, append missing slides, then invalidate the merged dirty area
     * once.
     */
    private void animateSlide(int delta) {
        applyScroll(delta);

        offsetChild(getChildAtIndex(getCurrentChildIndex()), scrollDelta);

        layoutSlides();

        notifyCurrentPosition();
        layoutChildren();

        if (!dirtyRect.isEmpty()) {
            invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
            dirtyRect.setEmpty();
        }
    }

    private void notifyCurrentPosition() {
        notifyScroll(currentPosition);
    }

    private void notifyScroll(int position) {
        if (scrollListener != null) {
            final float progress = getSlideProgress(position);
            scrollListener.onSlideScrolled(position, progress, getSlideX(position));
        }
    }

    private int getSlideX(int position) {
        final SlideInfo info = getSlideInfoAt(position);
        return getAdapterOffset(position) + info.offset;
    }

    private void notifyPositionChanged() {
        if (scrollListener != null) {
            final int currentPosition = this.currentPosition;
            scrollListener.onSlideSelected(currentPosition);
        }
    }

    /**
     * Offset as a fraction of travel width. Example: width 1080, reserved 200, adapter offset 80,
     * offset 400 give 400 / 800 = 0.5.
     */
    private float getSlideProgress(int position) {
        final SlideInfo info = getSlideInfoAt(position);
        final float progress = (float)info.offset
            / (getWidth() - getOffsetForIndex(info.adapterIndex) - getAdapterOffset(info.adapterIndex));
        return progress;
    }

    /**
     * Lowers offset by delta and moves the view left by delta; the area before and after, shadows
     * included, is queued in dirtyRect rather than invalidated now.
     */
    private void offsetChild(View child, int delta) {
        final SlideInfo info = getOrCreateSlideInfo(child);
        final Rect childRect = getChildDirtyRect(child);
        info.offset -= delta;
        child.offsetLeftAndRight(-delta);
        childRect.union(getChildDirtyRect(child));
        dirtyRect.union(childRect);
    }

    /**
     * Sets the left edge directly, derives offset from it, and invalidates the old and new areas
     * at once.
     */
    private void setChildPosition(View child, int left) {
        final SlideInfo info = getOrCreateSlideInfo(child);
        final Rect childRect = getChildDirtyRect(child);
        info.offset = left - getAdapterOffset(info.adapterIndex);
        child.offsetLeftAndRight(left - child.getLeft());
        childRect.union(getChildDirtyRect(child));
        invalidate(childRect);
    }

    /**
     * Returns early when the left shadow rect is empty, so the right shadow is added only for
     * index 0 with firstChildVisible and a non-empty left shadow.
     */
    private Rect getChildDirtyRect(View child) {
        final Rect bounds = getViewRect(child);
        final Rect leftShadowRect = getLeftShadowRect(bounds);
        if (leftShadowRect.isEmpty()) {
            return bounds;
        }
        bounds.union(leftShadowRect);
        final int index = getChildIndex(child);
        if (index == 0) {
            if (firstChildVisible) {
                final Rect rightShadowRect = getRightShadowRect(bounds);
                if (!rightShadowRect.isEmpty()) {
                    bounds.union(rightShadowRect);
                }
            }
        }
        return bounds;
    }

    /**
     * Runs after each move: earlier slides first, then later ones, then the last slide's stacked
     * shift; needs an adapter and at least one child.
     */
    protected void layoutSlides() {
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        layoutOverlapped();

        layoutTopSlide();

        final int lastPosition = adapter.getCount() - 1;
        final int stackedPosition = lastPosition - 1;
        // The stacked shift applies only when every slide is present and the last one is not
        // current.
        if (!isOverscrolledStart()
                && getChildCount() > lastPosition
                && currentPosition < lastPosition) {
            final int stackOffset = -this.stackOffset;
            final SlideInfo lastSlideInfo = getSlideInfoAt(stackedPosition);
            final int startOffset = getBoundForIndex(stackedPosition)
                - getAdapterOffset(stackedPosition);
            final int visibleOffset = Math.max(Math.min(lastSlideInfo.offset, startOffset), 0);
            // Example: stackOffset 40, startOffset 800, second-to-last offset 200 give ratio 0.75,
            // so the last slide sits 30 px left of its adapter offset; at offset 800 or more it is
            // back at its adapter offset.
            final float ratio = 1.0f - visibleOffset / (float)startOffset;
            final int stackedOffset = (int)(stackOffset * ratio);
            final View child = getChildAtIndex(lastPosition);
            setChildPosition(child, getAdapterOffset(lastPosition) + stackedOffset);
        }
    }

    /**
     * While the current slide is past its bound, only the next slide moves, a quarter of the
     * overscroll the same way; otherwise every later slide rests at its adapter offset. Example:
     * width 1000, overscroll -80 give progress -0.08 and factor -0.02, so the next slide sits 20
     * px right of its adapter offset.
     */
    protected void layoutTopSlide() {
        if (isOverscrolledStart()) {
            final SlideInfo info = getOrCreateSlideInfo(
                getChildAtIndex(getCurrentChildIndex())
            );
            final int currentX = getAdapterOffset(getCurrentChildIndex()) + info.offset;
            final float overscroll = getBoundForIndex(getCurrentChildIndex()) - currentX;
            final float progress = overscroll / getWidth();
            final int prevIndex = currentPosition - firstPosition + 1;
            if (prevIndex < getChildCount()) {
                final View next = getChildAtIndex(prevIndex);
                final SlideInfo prevInfo = getOrCreateSlideInfo(next);
                final float overscrollFactor = edgeInterpolator.interpolate(
                    currentPosition, prevIndex + firstPosition, progress
                );
                final int targetX = getAdapterOffset(prevInfo.adapterIndex)
                    - Math.round(overscrollFactor * getWidth());
                setChildPosition(next, targetX);
            }
        } else {
            for (int i = currentPosition - firstPosition + 1, n = getChildCount(); i < n; ++i) {
                final View slide = getChildAtIndex(i);
                final SlideInfo info = getOrCreateSlideInfo(slide);
                setChildPosition(slide, getAdapterOffset(info.adapterIndex));
            }
        }
    }

    /**
     * Earlier slides normally sit on their bounds; when the current slide is overscrolled at the
     * end they follow its progress, deeper ones less. Example: width 1000, offset -100, current 3:
     * position 2 moves 100 px left of its bound and position 1 moves 30 px.
     */
    protected void layoutOverlapped() {
        if (isOverscrolledEnd()) {
            final SlideInfo visibleInfo = getSlideInfoAt(currentPosition);
            final float progress = visibleInfo.offset / (float)getWidth();
            for (int i = currentPosition - firstPosition - 1; i >= 0; --i) {
                final View child = getChildAtIndex(i);
                final SlideInfo overlappedInfo = getOrCreateSlideInfo(child);
                final float overscrollFactor = stackInterpolator.interpolate(
                    currentPosition, firstPosition + i, progress
                );
                final int targetX = getBoundForIndex(overlappedInfo.adapterIndex)
                    + Math.round(overscrollFactor * getWidth());
                setChildPosition(child, targetX);
            }
        } else {
            for (int i = currentPosition - firstPosition - 1; i >= 0; --i) {
                final View child = getChildAtIndex(i);
                final SlideInfo overlappedInfo = getOrCreateSlideInfo(child);
                setChildPosition(child, getBoundForIndex(overlappedInfo.adapterIndex));
            }
        }
    }

    /**
     * During the release snap the delta passes through and only the bookkeeping updates; otherwise
     * a move further past an edge is damped.
     */
    private void applyScroll(int delta) {
        scrollDelta = delta;
        if (scroller.isFinishing()) {
            updateOverscroll(delta);
            return;
        }
        if (scrollDelta < 0 && isOverscrolledStart()) {
            applyDeceleration(delta);
            return;
        }
        if (scrollDelta > 0 && isOverscrolledEnd()) {
            applyDeceleration(delta);
            return;
        }
        updateOverscroll(delta);
    }

    /**
     * Keeps scrollOffset at six times accumulatedScroll while out of bounds so damping resumes
     * from the same point, and zeroes both once back in bounds.
     */
    private void updateOverscroll(int delta) {
        scrollDelta = delta;
        if (isOutOfBounds()) {
            accumulatedScroll += scrollDelta;
            scrollOffset = (int)(accumulatedScroll * flingScale);
        } else {
            accumulatedScroll = 0;
            scrollOffset = 0;
        }
    }

    /**
     * A fling or animation past an edge raises the scroller's deceleration to dragScale and keeps
     * the delta. A drag is damped: raw distance builds in scrollOffset and the slide moves by the
     * change in scrollOffset / 6. Example: from 0, a delta of -12 gives -2, so the slide moves 2
     * px.
     */
    private void applyDeceleration(int delta) {
        if (!scroller.isDragging()) {
            scroller.setDecelerationFactor(dragScale);
        } else {
            final int scrollDelta = delta;
            scrollOffset += scrollDelta;
            final int newScroll = (int)(scrollOffset / flingScale);
            final int scrollDiff = newScroll - accumulatedScroll;
            accumulatedScroll += scrollDiff;
            this.scrollDelta = scrollDiff;
        }
    }

    private boolean isOutOfBounds() {
        return isOverscrolledStart() || isOverscrolledEnd();
    }

    /**
     * True when the last child is current with offset above its adapter offset, or when the
     * current slide's left edge lies right of its own hide bound.
     */
    private boolean isOverscrolledStart() {
        final SlideInfo currentInfo = getSlideInfoAt(getCurrentChildIndex());
        if (currentPosition == firstPosition + getChildCount() - 1) {
            if (currentInfo.offset > getAdapterOffset(currentInfo.adapterIndex)) {
                return true;
            }
        }
        if (currentInfo.offset + getAdapterOffset(currentPosition) > getBoundForIndex(currentPosition)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the current view's right edge plus its offset with the previous position's bound.
     */
    private boolean isOverscrolledEnd() {
        final View child = getChildAtIndex(getCurrentChildIndex());
        final SlideInfo childInfo = getOrCreateSlideInfo(child);
        final int childX = child.getRight() + childInfo.offset;
        if (childX < getBoundForIndex(currentPosition - 1)) {
            return true;
        }
        return false;
    }

    /**
     * Depth-first hit test from the topmost child down, translating the point into each child; the
     * root is called with canScroll false so only descendants count.
     */
    protected boolean canScrollAt(View view, boolean canScroll, int deltaX, int x, int y) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)view;
            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                final int childX = x + scrollX;
                if (childX >= child.getLeft() && childX < child.getRight()) {
                    final int childY = y + scrollY;
                    if (childY >= child.getTop() && childY < child.getBottom()) {
                        if (canScrollAt(child, true, deltaX, childX - child.getLeft(),
                            childY - child.getTop())) {
                            return true;
                        }
                    }
                }
            }
        }
        return canViewScroll(view, canScroll, deltaX);
    }

    /**
     * Gets the horizontal dx; a finger moving right asks whether the view can scroll toward its
     * left content.
     */
    protected boolean canViewScroll(View view, boolean scroll, int deltaY) {
        return scroll && ViewCompat.canScrollHorizontally(view, -deltaY);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    /**
     * Any foreign params are replaced by MATCH_PARENT in both dimensions.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams && super.checkLayoutParams(lp);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * offset, visible and adapterIndex are read back in the order written; background is not
     * parcelled, so a restored SlideInfo has none.
     */
    public static final class SlideInfo implements Parcelable {

        /**
         * Horizontal position of the Slide.
         */
        private int offset = 0;

        /**
         * Whether Slide is fully visible.
         */
        private boolean visible = true;

        /**
         * Pointer to the adapter item.
         */
        private int adapterIndex = -1;

        private Drawable background;

        public SlideInfo() {
        }

        public SlideInfo(Parcel source) {
            offset = source.readInt();
            visible = source.readInt() != 0;
            adapterIndex = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(offset);
            out.writeInt(visible ? 1 : 0);
            out.writeInt(adapterIndex);
        }

        public static final Parcelable.Creator<SlideInfo> CREATOR
            = new Parcelable.Creator<SlideInfo>() {
            @Override
            public SlideInfo createFromParcel(Parcel source) {
                return new SlideInfo(source);
            }

            @Override
            public SlideInfo[] newArray(int size) {
                return new SlideInfo[size];
            }
        };
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Set for children added during layout so layoutChild measures them for their slot once.
         */
        boolean needsRemeasure;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attr) {
            super(context, attr);
        }
    }

    private static interface OverscrollInterpolator {
        float interpolate(int totalItems, int currentIndex, float input);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return i;
    }

    private static final class Observer extends DataSetObserver {
        @Override
        public void onChanged() {
        }

        @Override
        public void onInvalidated() {
        }
    }

    /**
     * onSlideSelected fires at the end of a session only when currentPosition changed;
     * onSlideScrolled fires on each step with the progress fraction and the slide's x.
     */
    public interface OnSlideScrollListener {

        public void onSlideSelected(int position);

        public void onSlideScrolled(int position, float progress, int offset);
    }

}
