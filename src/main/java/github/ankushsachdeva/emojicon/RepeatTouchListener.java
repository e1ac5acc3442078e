/*
 * Turns one press into repeated clicks. ACTION_DOWN clicks at once and schedules repeatRunnable
 * after initialDelay, and the runnable then reposts itself every repeatInterval and clicks again.
 * Repetition stops on up, cancel or outside, or when the pressed view detaches, which the listener
 * watches by registering itself on that view while repeating. With a 500 ms delay and a 100 ms
 * interval, clicks fire at 0, 500, 600, 700 ms and so on.
 */
package github.ankushsachdeva.emojicon;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

class RepeatTouchListener implements View.OnAttachStateChangeListener, View.OnTouchListener {

    private final int initialDelay;
    private final int repeatInterval;
    private final View.OnClickListener clickListener;
    private View view;
    /**
     * new Handler() binds to the Looper of the thread that builds this listener, so clicks run on
     * that thread.
     */
    private Handler handler = new Handler();

    public RepeatTouchListener(int initialDelay,
                               int repeatInterval, View.OnClickListener clickListener) {

        if (clickListener == null) {
            throw new IllegalArgumentException("null runnable");
        }

        // Zero is allowed for both values and means no wait.
        if (initialDelay < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");

        }

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startRepeat(view);
                view.setPressed(true);
                view.setPressed(false);
                clickListener.onClick(view);
                // Returning true on down consumes the gesture, so the matching up or cancel is
                // delivered here.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                stopRepeat();
                return true;
        }

        // Other actions, such as moves, are not consumed.
        return false;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        stopRepeat();
    }

    private void startRepeat(View view) {
        // Clears any earlier repeat, and its attach listener, before tracking the new view.
        stopRepeat();
        this.view = view;
        this.view.addOnAttachStateChangeListener(this);
        handler.removeCallbacks(repeatRunnable);
        handler.postAtTime(repeatRunnable, this.view, SystemClock.uptimeMillis() + initialDelay);
    }

    /**
     * Also unregisters from the view and nulls it, so a callback already running does nothing.
     */
    private void stopRepeat() {
        handler.removeCallbacks(repeatRunnable);

        if (view != null) {
            view.removeOnAttachStateChangeListener(this);
            view = null;
        }
    }

    private final Runnable repeatRunnable = new Runnable() {
        public void run() {
            if (view != null) {
                // Removing before reposting keeps at most one pending callback.
                handler.removeCallbacks(repeatRunnable);
                handler.postAtTime(this,
                        view, SystemClock.uptimeMillis() + repeatInterval);
                clickListener.onClick(view);
            }
        }
    };
}
