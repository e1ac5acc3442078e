/*
 * A DrawerLayout that decides whether to intercept touches for its left drawer. Touches inside a
 * column as wide as the drawer, bounded vertically by the accounts list, are never intercepted.
 * Elsewhere, interception needs the base class to agree and either a visible or open drawer or a
 * gesture recognised as a pull. A GestureDetector with a pulling detector recognises pulls: a move
 * counts only within an angle of horizontal and only until the finger leaves a catch radius. While
 * it scrolls, the listener also sets the drawer lock mode from the state that OpenCloseListener
 * tracks.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.my.mail.R;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.utils.MotionEventCompat;
import ru.pelraro.ui.fragments.view.UnderlyingScrollabilityDetector;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ExpandedDrawerLayout")
public class ExpandedDrawerLayout extends DrawerLayout {
    private static final Log LOG = Log.getLog(ExpandedDrawerLayout.class);
    @Nullable
    private View accountsView;
    /**
     * Computed on the first intercepted event and reused while it stays non-empty. The top and
     * bottom come from the accounts view; the horizontal span is forced to 0..drawer width.
     */
    private final Rect drawerBounds = new Rect();
    private final RectF drawerBoundsF = new RectF();
    private final GestureDetector gestureDetector;


    @Nullable
    private State state = State.IDLE;

    public ExpandedDrawerLayout(Context context) {
        this(context, null);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new CompositeScrollGestureListener());
        // A detected long press stops GestureDetector from reporting further scrolls, so it is
        // turned off to keep onScroll firing for slow, held drags.
        gestureDetector.setIsLongpressEnabled(false);
        addDrawerListener(new OpenCloseListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawerView = getAccountsView();
        // The layout must contain R.id.accounts_recycler; otherwise getAccountsView returns null
        // and the next line throws.
        if (drawerBounds.isEmpty()) {
            drawerView.getGlobalVisibleRect(drawerBounds);
            drawerBounds.left = 0;
            // Example: on a display 1080 px wide, 1080 × 0.7777778 = 840 px, capped by
            // nav_drawer_max_width.
            drawerBounds.right = getDrawerWidth(getContext());
            drawerBoundsF.set(drawerBounds);
        }
        float touchX = MotionEventCompat.getX(ev, ev.getActionIndex());
        float touchY = MotionEventCompat.getY(ev, ev.getActionIndex());
        // The detector is fed on its own line so it sees every event, even when the && below
        // short-circuits. It returns true only when onScroll reports a pull toward opening.
        boolean isScrolling = gestureDetector.onTouchEvent(ev);
        boolean shouldInterceptDrawerTouch = super.onInterceptTouchEvent(ev) && shouldInterceptDrawerDrag(ev, isScrolling);
        // A touch inside the drawer column is never intercepted, whatever the drawer logic
        // decides.
        return !drawerBoundsF.contains(touchX, touchY) && shouldInterceptDrawerTouch;
    }

    private boolean shouldInterceptDrawerDrag(MotionEvent motionEvent, boolean isScrolling) {
        return isDrawerVisible(Gravity.LEFT)
                || isDrawerOpen(Gravity.LEFT)
                || (isScrolling);
    }

    /**
     * Looked up lazily and cached after the first successful lookup.
     */
    @NotNull
    public View getAccountsView() {
        if (accountsView == null) {
            accountsView = findViewById(R.id.accounts_recycler);
        }
        return accountsView;
    }

    public static int getDrawerWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int drawerWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7777778f); // 70/90
        return Math.min(drawerWidth, getDrawerMaxWidth(context));
    }

    private static int getDrawerMaxWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.nav_drawer_max_width);
    }

    /**
     * Maps the drawer's integer state to a constant by mValue, not by declaration order. get
     * throws IllegalArgumentException for any other value, and that exception escapes
     * onDrawerStateChanged.
     */
    private enum State {
        IDLE(0),
        SETTLING(2),
        DRAGGING(1);

        private final int mValue;

        State(int value) {
            this.mValue = value;
        }

        public static State get(int value) {
            for (State state : values()) {
                if (state.mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("value not found :" + value);
        }
    }

    private class OpenCloseListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerStateChanged(int newState) {
            state = State.get(newState);
            LOG.d("onDrawerStateChanged: new State : " + state);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float offset) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }
    }

    /**
     * Both helpers are built once, when the layout is constructed, so the catch distance and angle
     * setting in force at that moment apply for the layout's lifetime.
     */
    private class CompositeScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final UnderlyingScrollabilityDetector scrollabilityDetector = new UnderlyingScrollabilityDetector();
        private final DrawerPullingDetector pullingDetector = new DrawerPullingDetector(getCatchDistance(),
                getAngleThreshold());

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the gesture's down event; a new start point resets the pulling detector, while
            // a new gesture starting at exactly the same point keeps its earlier state.
            pullingDetector.updateTouchPosition(e1);
            // GestureDetector reports distanceX as previous X minus current X, so a negative value
            // means the finger moved right, which opens a left drawer.
            boolean isDrawerOpenScroll = distanceX < 0;
            float rawX = MotionEventCompat.getX(e2, e2.getActionIndex());
            float rawY = MotionEventCompat.getY(e2, e2.getActionIndex());
            // After the finger leaves the catch radius this stays false, so only the first part of
            // a drag can count as a pull.
            boolean isDraggingDrawer = pullingDetector.isPullingDrawer(rawX, rawY);
            if (isDraggingDrawer) {
                if (state != State.SETTLING){
                    ExpandedDrawerLayout.this.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    // while settling, lock the drawer according to the scroll direction
                    ExpandedDrawerLayout.this.setDrawerLockMode(isDrawerOpenScroll ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                // Even a recognised opening pull is not claimed when the scrollability detector
                // reports true for this point and horizontal delta.
                boolean isReallyScrollable = scrollabilityDetector.isScrollableAt(ExpandedDrawerLayout.this,
                        false, (int) -distanceX, (int) rawX, (int) rawY);
                // Example: a rightward pull (distanceX = -12) over content the detector reports as
                // not scrollable returns true; a leftward pull returns false.
                return !isReallyScrollable && isDrawerOpenScroll;
            } else {
                return false;
            }
        }

        private double getAngleThreshold() {
            // The configured angle is read once and converted from degrees to radians for
            // comparison with atan2.
            return Math.toRadians(Locator.from(getContext().getApplicationContext())
                    .locate(ConfigurationRepository.class).getConfiguration().getDrawerScrollAngle());
        }

        private double getCatchDistance() {
            return getResources().getDimensionPixelSize(R.dimen.drawer_catch_distance);
        }
    }

    /**
     * Judges whether a drag from a start point is a drawer pull. It measures the angle against a
     * threshold and stops judging once the drag passes the catch distance, until a new start point
     * is set.
     */
    private static class DrawerPullingDetector {
        private double lastY;
        private double lastX;
        private boolean thresholdExceeded;
        private final double catchDistanceSquared;
        private final double angleThreshold;

        public DrawerPullingDetector(double catchDistance, double angleThreshold) {
            // The distance is squared so the distance check can compare squared lengths without a
            // square root.
            this.catchDistanceSquared = Math.pow(catchDistance, 2);
            this.angleThreshold = angleThreshold;
        }

        public void updateTouchPosition(MotionEvent event) {
            float touchX = MotionEventCompat.getX(event, event.getActionIndex());
            float touchY = MotionEventCompat.getY(event, event.getActionIndex());
            if (lastX != touchX || lastY != touchY) {
                lastX = touchX;
                lastY = touchY;
                thresholdExceeded = false;
            }
        }

        /**
         * Example: with catch distance 48 and a 30° threshold, starting at (0,0). A move to (20,5)
         * gives about 14°, so true, and 425 < 2304 keeps checking open. A move to (60,10) gives
         * about 9.5°, so true, and 3700 > 2304 sets the flag. Every later call returns false.
         */
        public boolean isPullingDrawer(double touchX, double touchY) {
            if (thresholdExceeded) {
                return false;
            } else {
                boolean withinAngle = isWithinAngle(touchX, touchY);
                if (isBeyondCatchDistance(touchX, touchY)) {
                    thresholdExceeded = true;
                }
                return withinAngle;
            }
        }

        private boolean isWithinAngle(double touchX, double touchY) {
            double deltaY = Math.abs(touchY - lastY);
            double deltaX = Math.abs(touchX - lastX);
            // Absolute deltas put the angle between 0 and π/2 from horizontal, so a leftward move
            // within the threshold also counts.
            return Math.atan2(deltaY, deltaX) < angleThreshold;
        }

        private boolean isBeyondCatchDistance(double touchX, double touchY) {
            double deltaX = touchX - lastX;
            double deltaY = touchY - lastY;
            return Math.pow(deltaX, 2) + Math.pow(deltaY, 2) > catchDistanceSquared;
        }
    }

}
