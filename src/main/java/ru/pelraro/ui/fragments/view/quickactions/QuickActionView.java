/*
 * Implements a horizontally swipeable row that slides its first child left to reveal a strip of
 * quick actions from the right edge, with an optional tutorial or pulsar child on top. A single
 * offset, clamped between zero and the actions child's measured width, drives layout, the clipped
 * background and the open and close callbacks, and applyScrollDelta is the one place it changes.
 * Touches pass through onInterceptTouchEvent and onTouchEvent to a GestureDetector, whose listener
 * calls back into scrollFromEvent and flingFromVelocity. Animated moves start the Scroller and
 * post a command to AnimationHandler, whose messages loop through handleScrollMessage until the
 * scroller finishes. A State object mirrors offset, touch and animation data so restoreState can
 * resume a running animation, while QuickActionState saves only whether the row was open.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.core.widget.EdgeEffectCompat;

import com.my.mail.R;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.slide.Scroller;

@LogConfig(logLevel = Level.D, logTag = "QuickActions")
public class QuickActionView extends ViewGroup {

    static final Log logger = Log.getLog(QuickActionView.class);

	/**
	 * Overscroll glows for pulling past the closed or fully open limit; ensureEdgeEffects creates
	 * them lazily and draw paints them rotated.
	 */
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;
    private Drawable background;
	/**
	 * How many pixels of the actions child are revealed: 0 is closed, and applyScrollDelta clamps
	 * it to the actions child's measured width. Child 0 is laid out shifted left by this amount.
	 */
	private int offset;
	
	/**
	 * Width of the strip at the right edge where a down event may start a swipe while the row is
	 * closed.
	 */
	private int edgeWidth;
	private int elementWidth;
	/**
	 * Width given to the actions child when its layout width is wrap_content; setAdapter sets it.
	 */
	private int contentWidth;
	private int elementHeight;
	/**
	 * Tutorial child size for wrap_content measuring; both stay zero until loadDimensions runs.
	 */
	private int tutorialWidth;
	private int tutorialHeight;

    /**
     * Saved state that arrived before the actions child was measured; onLayout applies it once and
     * then clears it.
     */
    private QuickActionState pendingRestoreState;

    /**
     * Shared record of offset, touch points, lastX and the pending command, which restoreState can
     * swap in to resume progress.
     */
    private State state;

	private int elementLayoutId;
	private int paddingStart;
	private int paddingEnd;
    
    private float downX;
    private float downY;
    /**
     * Last scroller x seen by handleScrollMessage; each step moves offset by the gap between this
     * and the scroller's new x.
     */
    private float lastX;

    /**
     * True while dismiss is closing the row; touches are declined and a finished fling does not
     * snap back.
     */
    private boolean closing;
    /**
     * Latched when offset passes half the actions width, so onOpened fires once per opening; it is
     * cleared when offset returns to 0.
     */
    private boolean opened;
	
	private int pendingCommand = -1;
    private AnimationHandler animationHandler;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private QuickActionScrollListener scrollListener;

    /**
     * Paging touch slop from the system: a horizontal move must exceed this before the swipe is
     * intercepted.
     */
    private final int touchSlop;
	private QAViewListener listener;
	
	@Nullable
	private MailsTutorialPresenter.View tutorialView;

    @Nullable
    private MessageScroll pendingScroll;

    @Nullable
    private Handler mainHandler;

	public QuickActionView(Context context) {
		this(context, null);
	}
	
	public QuickActionView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.quickActionsStyle);
	}
	
	public QuickActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read first because elementWidth, the paddings and the background are used
		// by later measuring and drawing.
		readAttributes(context, attrs, defStyle);
        scrollListener = new QuickActionScrollListener();
        // The listener and the handler keep a back reference to this view; it is set here, and
        // again in restoreState when they are taken from a State.
        scrollListener.setView(this);
        gestureDetector = new GestureDetector(getContext(), scrollListener);
        // Long press is off so that a held finger cannot stall a swipe.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(getContext(), createInterpolator(context));

		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        animationHandler = new AnimationHandler();
        animationHandler.setView(this);
        state = new State(this);
        setWillNotDraw(false);
		resetLayoutDirection();
	}

    @SuppressLint("NewApi")
    private void resetLayoutDirection() {
        // Forced left-to-right because layout and drawing put the actions on the right edge in
        // absolute coordinates, whatever the locale.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    @Nullable
    public Interpolator createInterpolator(Context context) {
        return AnimationUtils.loadInterpolator(context, android.R.interpolator.linear_out_slow_in);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Any positive direction reports true; negative directions report true only while offset
        // is above 0.
        return direction > 0 || isOffset();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = null;
        try {
            ta = context.getTheme().obtainStyledAttributes(attrs, ru.pelraro.mailapp.R.styleable.QuickActionView, defStyle, 0);

            // Attributes are read by raw index; when one is absent, its default is used as a plain
            // pixel count, not scaled by density.
            edgeWidth = ta.getDimensionPixelSize(9, 50);
            elementWidth = ta.getDimensionPixelSize(1, 88);
            elementHeight = ta.getDimensionPixelSize(0, 64);
            elementLayoutId = ta.getResourceId(7, R.layout.quick_action_element);
            background = ta.getDrawable(8);
            paddingStart = ta.getDimensionPixelSize(2, 0);
            paddingEnd = ta.getDimensionPixelSize(3, 0);
        } finally {
            // The TypedArray is recycled even if a read throws.
            if(ta != null) {
                ta.recycle();
            }
        }
    }

    public int getElementLayoutId() {
		return elementLayoutId;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

        boolean needsInvalidate = false;
        // The left glow is rotated to lie along the left edge, so its width axis runs along the
        // view's height; ensureEdgeEffects sizes it with height and width swapped to match.
        if (leftEdge != null && !leftEdge.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.rotate(270);
            canvas.translate(-getHeight(), 0);
            needsInvalidate = leftEdge.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        // The right glow is rotated the other way and shifted by the width so that it sits on the
        // right edge.
        if (rightEdge != null && !rightEdge.isFinished()) {
            final int restoreCount = canvas.save();
            final int width = getWidth();
            canvas.rotate(90);
            canvas.translate(0, -width);
            needsInvalidate = rightEdge.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        // Keeps frames coming while a glow is still fading.
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
	}

    // Drawable state jumps are intentionally skipped.
    @SuppressLint("MissingSuperCall")
	@Override
	public void jumpDrawablesToCurrentState() {
	}

    /**
     * Both glows are created together, so checking one is enough. Their size comes from the
     * measured size at first use and is not changed here afterwards.
     */
    void ensureEdgeEffects() {
        if (rightEdge != null) return;
        rightEdge = new EdgeEffectCompat(getContext());
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        rightEdge.setSize(height, width);
        leftEdge = new EdgeEffectCompat(getContext());
        leftEdge.setSize(height, width);
    }

	@Override
	protected boolean drawChild(@NotNull Canvas canvas, @NotNull View child, long drawingTime) {
		// Child 1 is drawn only inside the revealed strip: the background spans from getWidth() -
		// offset to the right, and the same rectangle clips the child. Example: width 400 and
		// offset 120 give a strip starting at x 280.
		if (child == getContentLayout()) {
			final int left = getWidth() - offset;
			background.setBounds(left, 0, getRight(), child.getHeight());
            // At offset 0 the strip is empty, so the background is skipped.
            if (offset > 0) {
                background.draw(canvas);
            }
			try {
                // save and restore are paired in finally, so the clip is undone even if drawing
                // the child throws.
                canvas.save();
				canvas.clipRect(background.getBounds());

				return super.drawChild(canvas, child, drawingTime);
			} finally {
                canvas.restore();
			}
		} else {
            return super.drawChild(canvas, child, drawingTime);
        }
	}

    void scrollByDelta(int dx) {
        // 0.5 puts the overscroll glow at the middle of the edge, because this value reaches
        // onPull as the position along the edge, not as a speed.
        applyScrollDelta(dx, 0.5f);
    }

	/**
	 * Adds dx to offset (positive reveals more actions), clamps it, turns any clipped excess into
	 * a glow pull, pushes offset to state and to the actions layout, then fires the open or close
	 * callbacks. The second argument goes to EdgeEffectCompat.onPull as its displacement, a
	 * position along the edge from 0 to 1.
	 */
	void applyScrollDelta(int dx, float velocity) {
		// A zero delta returns early, so no callback or layout pass happens.
		if(dx == 0) {
			return;
		}
            offset = offset + dx;

            // Deal with overscroll edges rendering
            ensureEdgeEffects();
            // Below 0, the excess becomes a pull on the left glow as a fraction of the view width.
            // Example: offset 10 and dx -30 give offset 0 and a pull of 20 / getWidth().
            if (offset < 0) {
                final int delta = -offset;
                offset = 0;
                float displacement = (float) Math.abs(delta) / getWidth();
                if (leftEdge.onPull(displacement, velocity)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else if (offset > getContentLayout().getMeasuredWidth()) {
                final int delta = offset - getContentLayout().getMeasuredWidth();
                offset = getContentLayout().getMeasuredWidth();
                float displacement = (float) Math.abs(delta) / getWidth();
                if (rightEdge.onPull(displacement, velocity)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
            state.setOffset(offset);
            getContentLayout().setOffset(offset);
        // Opening is reported once, when offset first exceeds half of child 1's width (100 for a
        // 200-pixel strip).
        if (offset > getChildAt(1).getMeasuredWidth() / 2 && !opened) {
            state.setOpened(true);
            notifyListener(true);
            opened = true;
		} else if(offset == 0) {
            state.setOpened(false);
            notifyListener(false);
            closing = false;
            opened = false;
        }
		// A new layout pass is needed because onLayout positions the children by offset.
		requestLayout();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Runs only when the width really changes to a nonzero value, and it moves offset through
		// scrollByDelta so that clamping and callbacks still apply.
		if(oldw != w && w != 0) {
			float percentage = ((float) offset + 0) / oldw;
			int effectiveOffset = (int) percentage * w;
			scrollByDelta(effectiveOffset - offset);
		}
	}
	
	private void notifyListener(boolean open) {
		if(listener != null) {
			if(open) {
                listener.onOpened();
			} else {
				listener.onClosed();
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own width is the spec size whatever the spec mode; its height comes from the
        // children.
        int widthSize = ((View.MeasureSpec.getSize(widthMeasureSpec)));

        getContentLayout().setElementWidth(elementWidth);

		// Padding is set only when it differs from paddingStart and paddingEnd with no vertical
		// padding.
		if(hasPaddingChanged(paddingStart, 0, paddingEnd, 0)) {
            getContentLayout().setPadding(paddingStart, 0, paddingEnd, 0);
        }

		// 0 - content, 1 - quick actions, 2 - tutorial or pulsar view
		for (int i = 0; i < getChildCount(); i++) {
			// Defaults for wrap_content are contentWidth by elementHeight, which is what child 1
			// gets.
			int w = contentWidth;
			int h = elementHeight;

			final View child = getChildAt(i);
			// Heights are passed as UNSPECIFIED, so children choose their own height and
			// elementHeight is only a hint.
			if (child.getLayoutParams().width > 0) {
				child.measure(
						View.MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(elementHeight, View.MeasureSpec.UNSPECIFIED));
			} else if (child.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
				child.measure(
						View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(elementHeight, View.MeasureSpec.UNSPECIFIED));
			} else if (child.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				// Child 0 fills the width and child 2 takes the tutorial size from loadDimensions;
				// any other wrap_content child uses contentWidth from setAdapter.
				if(i == 0) {
					w = widthSize;
				} else if(i == 2) {
					w = tutorialWidth;
					h = tutorialHeight;
				}

				child.measure(
						View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.UNSPECIFIED));
			}
		}

		// Children 0 and 1 must exist. Only they take part in the height match; child 2 keeps its
		// own height.
		final View childRight = getChildAt(1);
		final View childLeft = getChildAt(0);

		final int maxViewHeight = Math.max(childRight.getMeasuredHeight(), childLeft.getMeasuredHeight());

		// make childs measure the same measured height.
		// there for the measure spec need to be EXACTLY for all childs here
		if (childRight.getMeasuredHeight() > childLeft.getMeasuredHeight()) {
			childLeft.measure(
					View.MeasureSpec.makeMeasureSpec(childLeft.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(maxViewHeight, View.MeasureSpec.EXACTLY));
		} else if (childRight.getMeasuredHeight() < childLeft.getMeasuredHeight()) {
			childRight.measure(
					View.MeasureSpec.makeMeasureSpec(childRight.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(maxViewHeight, View.MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(widthSize, maxViewHeight);
	}

	private boolean hasPaddingChanged(int left, int top, int right, int bottom) {
		return getContentLayout().getPaddingLeft() != left ||
				getContentLayout().getPaddingTop() != top ||
				getContentLayout().getPaddingRight() != right ||
				getContentLayout().getPaddingBottom() != bottom;
	}

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only whether the row is offset is saved, not the exact offset, so a partly open row
        // comes back fully open.
        QuickActionState state = new QuickActionState(superState);

        state.wasOpened = isOffset();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof QuickActionState) {
            QuickActionState savedState = (QuickActionState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            // Scrolling by the full actions width is clamped to fully open. Before measurement
            // that width is unknown, so the state waits for onLayout.
            if(savedState.wasOpened) {
                if(!getContentLayout().isMeasured()) {
                    pendingRestoreState = savedState;
                } else {
                    scrollByDelta(getContentLayout().getMeasuredWidth());
                }
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Applies a restore deferred by onRestoreInstanceState, now that measuring has run;
        // scrollByDelta requests another layout.
        if(pendingRestoreState != null) {
            scrollByDelta(getContentLayout().getMeasuredWidth());
            pendingRestoreState = null;
        }
        final View contentView = getChildAt(0);
		final int contentWidth = contentView.getMeasuredWidth();
		final int contentHeight = contentView.getMeasuredHeight();
		contentView.layout(-offset, 0, contentWidth - offset, contentHeight);

        final View actionsView = getChildAt(1);
        final int actionsWidth = actionsView.getMeasuredWidth();

		// Child 1 starts at r - offset, so its left edge moves in from the right by exactly the
		// amount child 0 moved out.
		final int actionsLeft = r - offset;
		actionsView.layout(actionsLeft, 0, actionsWidth + actionsLeft, contentHeight);

		if(hasTutorialView()){
			final QuickActionsTutorialView tutorialView = ((QuickActionsTutorialView) getChildAt(2));
			final int tutorialWidth = tutorialView.getMeasuredWidth();
			final int tutorialHeight = tutorialView.getMeasuredHeight();

			// The tutorial child starts where the actions start and is centered vertically on
			// child 0's height.
			final int left = actionsLeft;
			final int top = (contentHeight - tutorialHeight) / 2;
			tutorialView.layout(left, top, tutorialWidth + left, contentHeight - top);
		} else if(hasPulsarView()) {
			final PulsarCircleView pulsar = (PulsarCircleView) getChildAt(2);
			// The pulsar is centered on the first child of child 0, which must be a ViewGroup, and
			// it moves left with offset. Example: a pulsar 100 wide over a target 40 wide gives
			// deltaX 30, so it extends 30 pixels past each side of the target.
			final View target = ((ViewGroup) contentView).getChildAt(0);

			final int deltaX = pulsar.getMeasuredWidth() / 2 - target.getMeasuredWidth() / 2;
			final int deltaY = pulsar.getMeasuredHeight() / 2 - target.getMeasuredHeight() / 2;

			int left = target.getLeft();
			int top = target.getTop();
			pulsar.layout(left - deltaX - offset, top - deltaY, target.getRight() + deltaX - offset, target.getBottom() + deltaY);
		}
	}

    private boolean isPastElement() {
        return offset > getChildAt(1).getMeasuredWidth();
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down is only recorded and not claimed, so children still receive taps.
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            state.setDownX(downX);

			downY = ev.getY();
            state.setDownY(downY);
			return false;
		case MotionEvent.ACTION_UP:
			return false;
		case MotionEvent.ACTION_MOVE:
			final float xDiff = downX - ev.getX();
			final float yDiff = downY - ev.getY();

			// A move is claimed only when its horizontal travel from the down point passes
			// touchSlop and exceeds its vertical travel. Example: slop 16, x travel 20 and y
			// travel 8 claim it.
			if(Math.abs(xDiff) > touchSlop && Math.abs(xDiff) > Math.abs(yDiff)) {
					getParent().requestDisallowInterceptTouchEvent(true);
                    // The move is rewritten as a down before it reaches the detector, so the
                    // detector starts its gesture here and onDown clears queued animation steps.
                    ev.setAction(MotionEvent.ACTION_DOWN);
					// Dragging during dismiss cancels the close and reports onOpened; this needs a
					// listener to be set.
					if(closing) {
						closing = false;
                        listener.onOpened();
					}
					gestureDetector.onTouchEvent(ev);
					return true;
			}
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Any touch dismisses the swipe tutorial and stops delayed tutorial steps; nulling
        // mainHandler keeps scheduleNextScroll from posting more.
        if(tutorialView != null) {
            cancelDelayed();
            mainHandler = null;
            tutorialView.dismissSwipeTutorial();
        }

		// While the row is closed, a down left of the right-edge strip is declined. Every event is
		// declined during dismiss, so the rest of the gesture goes elsewhere.
		if((event.getAction() == MotionEvent.ACTION_DOWN &&
                !isOffset() && event.getX() < (getRight() - edgeWidth)) || closing) {
			return false;
		}

        // The detector consumes downs, scrolls and flings; a release it does not consume is
        // settled below.
        boolean result = gestureDetector.onTouchEvent(event);
        if(!result) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(isPastElement()) {
                        snapToNearest();
                    }  else {
                        // Below full open, the row opens when offset is over half of child 1's
                        // width and closes otherwise. Example: width 200 and offset 120 open it.
                        boolean shouldOpen = offset > getChildAt(1).getWidth() / 2;
						animateToOpen(shouldOpen);
                    }
                    break;
            }
            return super.onTouchEvent(event);
        } else {
            return true;
        }
	}

    private boolean isFullyOpen() {
        return offset >= getChildAt(1).getMeasuredWidth() && getChildAt(1).getMeasuredWidth() != 0;
    }

    private boolean isOffset() {
        return isFullyOpen() || offset > 0;
    }


    /**
     * Child 0's width minus offset; the scroller works in this coordinate and starts from its
     * absolute value.
     */
    private int getRemainingDistance() {
        return getChildAt(0).getWidth() - offset;
    }

    /**
     * dx estimates fling travel as v² / (2 × deceleration), and a negative velocityX (finger
     * moving left) opens. When not yet fully open, a leftward fling whose estimate exceeds the
     * actions width becomes a scroller fling under MSG_SCROLL; otherwise the row animates open or
     * closed by direction. At or beyond full open, it flings under MSG_FLING. The method always
     * reports the fling as handled.
     */
    private boolean flingFromVelocity(float velocityX) {
        int distance = getRemainingDistance();

        float dx = velocityX * velocityX / (2 * scroller.getDefaultDeceleration());
        lastX = Math.abs(distance);
        logger.v("doFling() LastX = " + lastX);
        state.setLastX(lastX);

        if(offset < getChildAt(1).getMeasuredWidth()) {
            if (dx > getChildAt(1).getMeasuredWidth() && velocityX < 0) {
                flingTo(velocityX, MSG_SCROLL);
            } else {
                animateToOpen(velocityX < 0);
            }
        } else {
            flingTo(velocityX, MSG_FLING);
        }

        return true;
    }

    private void scrollFromEvent(MotionEvent event, int dx) {
        // The touch's vertical position as a fraction of the height places the overscroll glow
        // under the finger.
        applyScrollDelta(dx, event.getY() / getHeight());
    }

    /**
     * Open scrolls from the remaining distance by the gap to full width; the positive start picks
     * MSG_SCROLL, which adds steps to offset. Close starts at minus the remaining distance and
     * moves by offset, so MSG_ANIMATE subtracts. Example: child 0 is 1000 wide, child 1 is 200 and
     * offset is 120: open adds 80 and close removes 120.
     */
    public void animateToOpen(boolean open) {
        if(open) {
            animateScroll(
                    Math.abs(getRemainingDistance()),
                    Math.abs(getChildAt(1).getMeasuredWidth() - offset),
                    250);
        } else {
            animateScroll(-getRemainingDistance(), offset, 250);
        }
    }

    /**
     * Remembers msg so that scheduleNextScroll can chain to its next step, then runs it with its
     * own distance, duration and command.
     */
    void showMessageScroll(MessageScroll msg) {
        pendingScroll = msg;
        animateScrollThen(Math.abs(getRemainingDistance()), msg.getDistance(), msg.getDuration(), msg.getState());
    }

    /**
     * The fling starts at the absolute remaining distance and is bounded between child 0's width
     * minus child 1's width and child 0's width; forceFinished drops any running animation first.
     */
    private void flingTo(float velocityX, int msg) {
        logger.v("fling() startX = " + Math.abs(getRemainingDistance()));
        int windowWidth = getChildAt(0).getWidth();
        int minX = getChildAt(0).getWidth() - getContentLayout().getMeasuredWidth();

        scroller.forceFinished(true);
        scroller.fling(Math.abs(getRemainingDistance()),
                0, (int) velocityX, 0, minX, windowWidth, 0, 0);

        postState(msg);
    }

    /**
     * The sign of startX chooses the command: a positive start runs MSG_SCROLL, which adds steps
     * to offset, and a zero or negative start runs MSG_ANIMATE, which subtracts them.
     */
    private void animateScroll(float startX, float dx, int duration) {
        scroller.forceFinished(true);
        updateLastX(startX);
        scroller.startScroll((int) startX, 0, (int) dx, 0, duration);

        if(startX > 0) {
            postState(MSG_SCROLL);
        } else {
            postState(MSG_ANIMATE);
        }
    }

    private void animateScrollThen(float startX, float dx, int duration, int state) {
        scroller.forceFinished(true);
        updateLastX(startX);
        scroller.startScroll((int) startX, 0, (int) dx, 0, duration);
        postState(state);
    }

    private void updateLastX(float lastX) {
        this.lastX = lastX;
        logger.v("doScroll() mLastX = " + this.lastX);
        state.setLastX(this.lastX);
    }

	/**
	 * Brings offset back to child 1's measured width: the scroller moves by offset minus that
	 * width under MSG_SNAP, which subtracts each step. Example: offset 260 and width 200 move back
	 * by 60.
	 */
	private void snapToNearest() {
        scroller.forceFinished(true);
        lastX = offset - getChildAt(0).getWidth();
        logger.v("justify() mLastX = " + lastX);
        state.setLastX(lastX);
        logger.v("justify() -> startX = " + lastX + " distance = " + (offset - getChildAt(1).getMeasuredWidth()));
        scroller.startScroll((int) lastX, 0, offset - getChildAt(1).getMeasuredWidth(), 0, 250);
        postState(MSG_SNAP);
	}

    /**
     * Stops delayed tutorial steps; chaining stays off until loadDimensions creates a new handler.
     */
    public void reset() {
        cancelDelayed();
        mainHandler = null;
    }

    /**
     * Commands for AnimationHandler: SCROLL, FLING and DISMISS add scroller steps to offset, while
     * ANIMATE, ANIMATE_CLOSE and SNAP subtract them.
     */
    static final int MSG_SCROLL = 0;
    static final int MSG_ANIMATE = 1;
    static final int MSG_SNAP = 2;
    static final int MSG_FLING = 3;
    static final int MSG_DISMISS = 4;
    static final int MSG_ANIMATE_CLOSE = 5;

    /**
     * Clears every queued command first so that only one animation loop runs, records the command
     * in state for restoreState, and sends it without delay.
     */
    void postState(int state) {
        removeAllMessages();
        this.state.setPendingCommand(state);
        animationHandler.sendEmptyMessage(state);
    }

    /**
     * Unlike removeAllMessages, this leaves queued scroll, animate, snap and fling steps in place.
     */
    private void cancelDelayed() {
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        animationHandler.removeMessages(MSG_DISMISS);
        animationHandler.removeMessages(MSG_ANIMATE_CLOSE);
    }

    private void removeAllMessages() {
        animationHandler.removeMessages(MSG_SCROLL);
        animationHandler.removeMessages(MSG_ANIMATE);
        animationHandler.removeMessages(MSG_SNAP);
        animationHandler.removeMessages(MSG_FLING);
        animationHandler.removeMessages(MSG_DISMISS);
        animationHandler.removeMessages(MSG_ANIMATE_CLOSE);
    }

    // Advances the scroller one step and re-posts the command until the animation ends.
    void handleScrollMessage(int command) {
        // Only the size of each step is used; the command decides its sign, so the scroller's
        // direction does not matter.
        scroller.computeScrollOffset();
        int currX = scroller.getCurrX();
        float previousX = lastX;
        float currentX = currX;
        int delta = (int) Math.abs(previousX - currentX);
        lastX = currentX;
        state.setLastX(lastX);
        if (command != MSG_SCROLL && command != MSG_DISMISS && command != MSG_FLING) {
            if (command == MSG_ANIMATE || command == MSG_ANIMATE_CLOSE || command == MSG_SNAP) {
                scrollByDelta(-delta);
            }
        } else {
            scrollByDelta(delta);
        }
        if (command == MSG_SNAP || command == MSG_FLING) {
            requestLayout();
        }
        // A scroll that overshoots the actions width turns into a fling with deceleration factor 4
        // and returns without posting SCROLL again.
        if (command == MSG_SCROLL && isPastElement()) {
            scroller.setDecelerationFactor(4.0F);
            state.setPendingCommand(MSG_FLING);
            animationHandler.sendEmptyMessage(MSG_FLING);
            return;
        }
        if (command == MSG_FLING) {
            scroller.setDecelerationFactor(2.0F);
        }
        if (!scroller.isFinished()) {
            animationHandler.sendEmptyMessage(command);
            state.setPendingCommand(command);
        } else if (command == MSG_FLING && !closing) {
            snapToNearest();
        } else {
            scheduleNextScroll();
        }
    }

    private void scheduleNextScroll() {
        // Chains only when a tutorial scroll is running, mainHandler exists, child 2 is a tutorial
        // view and its canShow() is false.
        if (pendingScroll != null && mainHandler != null && hasTutorialView()
                && !((QuickActionsTutorialView) getChildAt(2)).canShow()) {
            cancelDelayed();
            // Each step's delay counts from when the previous step ended; a null next ends the
            // chain and clears pendingScroll.
            final MessageScroll nextScroll = pendingScroll.getNext();
            if (nextScroll != null) {
                int delay = nextScroll.getDelay();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuickActionView.this.showMessageScroll(nextScroll);
                    }
                }, delay);
            } else {
                pendingScroll = null;
            }
        }
    }

    /**
     * Forwards GestureDetector callbacks to the view; setView must run before the detector sees
     * any events.
     */
    static final class QuickActionScrollListener extends GestureDetector.SimpleOnGestureListener {
        private QuickActionView view;

        void setView(QuickActionView view) {
            this.view = view;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A new gesture stops any queued animation so the finger takes over; returning true
            // lets the detector go on to report scrolls and flings.
            view.removeAllMessages();
            return true;
        }

        /*
        e1 – The first down motion event that started the scrolling.
        e2 – The move motion event that triggered the current onScroll.
        distanceX – The distance along the X axis that has been scrolled since the last call to onScroll. This is NOT the distance between e1 and e2.
        distanceY – The distance along the Y axis that has been scrolled since the last call to onScroll. This is NOT the distance between e1 and e2
        */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            view.requestDisallowInterceptTouchEvent(true);

            // distanceX is positive when the finger moves left, which reveals more actions; the
            // cast drops the fraction of a pixel in each event.
            view.scrollFromEvent(e2, (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            view.requestDisallowInterceptTouchEvent(true);
            return view.flingFromVelocity(velocityX);
        }
    }

    /**
     * Runs one animation step per message on the looper of the thread that created it; setView
     * must be called first.
     */
    final static class AnimationHandler extends Handler {

        private QuickActionView view;

        void setView(QuickActionView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            view.handleScrollMessage(msg.what);
        }
    }

    /**
     * Child 1 is the actions layout and must be a QuickActionLayout.
     */
    private QuickActionLayout getContentLayout() {
        return ((QuickActionLayout) getChildAt(1));
    }
	
	public boolean hasTutorialView() {
		return getChildAt(2) instanceof QuickActionsTutorialView;
	}

	public boolean hasPulsarView() {
		return getChildAt(2) instanceof PulsarCircleView;
	}
	
	/**
	 * Marks closing and animates offset down to 0: startX is minus the absolute remaining
	 * distance, never positive, so animateScroll picks MSG_ANIMATE.
	 */
	public void dismiss() {
		closing = true;
        animateScroll(getRemainingDistance() < 0 ? getRemainingDistance() : -getRemainingDistance(),
                offset, 250);
	}
	
	public void setAdapter(ActionsAdapter adapter) {
        // Content width covers all items plus both paddings. Example: 3 items of 88 with paddings
        // 16 and 16 give 296; no items give 0, padding included.
        if(adapter.getCount() > 0) {
            contentWidth = adapter.getCount()  * elementWidth + paddingStart + paddingEnd;
        } else {
            contentWidth = 0;
        }
        getContentLayout().setAdapter(adapter);
	}
	
	/**
	 * Must run before a wrap_content tutorial child is measured, or that child gets zero size. It
	 * also enables tutorial chaining and drops any old chain.
	 */
	public void loadDimensions() {
		tutorialWidth = getContext().getResources().getDimensionPixelSize(R.dimen.quick_action_tutorial_width);
		tutorialHeight = getContext().getResources().getDimensionPixelSize(R.dimen.quick_action_tutorial_height);
        mainHandler = new Handler(Looper.getMainLooper());
        pendingScroll = null;
    }
	
	public void setListener(QAViewListener listener) {
		this.listener = listener;
	}
	
	public void setTutorialView(MailsTutorialPresenter.View view) {
		this.tutorialView = view;
	}

    /**
     * The listener and the handler are rebound to this view, offset moves to the saved value
     * through the normal clamped path, and any pending command restarts its loop.
     */
    void restoreState(State savedState) {
        this.state = savedState;
        lastX = savedState.getLastX();
        downX = savedState.getDownX();
        downY = savedState.getDownY();
        pendingCommand = savedState.getPendingCommand();
        gestureDetector = savedState.getGestureDetector();
        scrollListener = savedState.getScrollListener();
        scrollListener.setView(this);
        animationHandler = savedState.getAnimationHandler();
        animationHandler.setView(this);
        scroller = savedState.getScroller();
        scrollByDelta(savedState.getOffset() - offset);
        if (savedState.getPendingCommand() != -1) {
            postState(savedState.getPendingCommand());
        }
    }

    public Scroller getScroller() {
        return scroller;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public QuickActionScrollListener getScrollListener() {
        return scrollListener;
    }

    public AnimationHandler getAnimationHandler() {
        return animationHandler;
    }
	
	public static interface QAViewListener {
		
		void onOpened();
		void onClosed();
		
	}

    protected static class QuickActionState extends BaseSavedState {
        private boolean wasOpened;

        /**
         * The flag is read after the super state, in the same order writeToParcel writes it.
         */
        public QuickActionState(Parcel source) {
            super(source);
            wasOpened = source.readInt() > 0;
        }

        public QuickActionState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(wasOpened ? 1 : 0);
        }

        public static final Parcelable.Creator<QuickActionState> CREATOR =
                new Parcelable.Creator<QuickActionState>() {
                    @Override
                    public QuickActionState createFromParcel(Parcel source) {
                        return new QuickActionState(source);
                    }

                    @Override
                    public QuickActionState[] newArray(int size) {
                        return new QuickActionState[size];
                    }
                };
    }

    /**
     * One step of a tutorial scroll: its command, distance, duration and the delay before it,
     * linked to the next step. It cannot change once built.
     */
    protected static class MessageScroll {

        private final int state;
        private final int distance;
        private final int duration;
        private final int delay;
        @Nullable
        private final MessageScroll next;

        private MessageScroll(int state, int distance, int duration, int delay, @Nullable MessageScroll next) {
            this.state = state;
            this.distance = distance;
            this.duration = duration;
            this.delay = delay;
            this.next = next;
        }

        public int getState() {
            return state;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        public int getDelay() {
            return delay;
        }

        @Nullable
        public MessageScroll getNext() {
            return next;
        }

        /**
         * Unset fields stay 0 and next stays null, so build gives a single unlinked step by
         * default.
         */
        public static class Builder {
            private int state;
            private int distance;
            private int duration;
            private int delay;
            @Nullable
            private MessageScroll next = null;

            public Builder setState(int state) {
                this.state = state;
                return this;
            }

            public Builder setDistance(int distance) {
                this.distance = distance;
                return this;
            }

            public Builder setDuration(int duration) {
                this.duration = duration;
                return this;
            }

            public Builder setDelay(int delay) {
                this.delay = delay;
                return this;
            }

            public Builder setNext(MessageScroll next) {
                this.next = next;
                return this;
            }

            public MessageScroll build() {
                return new MessageScroll(state, distance, duration, delay, next);
            }
        }
    }

}
