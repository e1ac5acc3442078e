/*
 * Counts down to a fixed end time on the elapsed-realtime clock and redraws the formatted "m:ss"
 * on the main thread each time the shown second changes. start sets the end time and ticks at
 * once; each tick either posts the next one or marks the countdown FINISHED and calls the
 * listener. Detaching stops the ticks, and attaching again resumes them from the same end time.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A text with a countdown: start shows the format with the time left as "m:ss" and updates it
 * every second; at zero the complete listener is told once.
 */
public class CounterTextView extends AppCompatTextView {

    private static final long TICK = 1000L;

    /**
     * Bound to the main looper, so ticks run on the UI thread where setText is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    /**
     * The default format shows just the time.
     */
    private String format = "%1$s";
    @Nullable
    private CounterCompleteListener completeListener;
    private Status status = Status.IDLE;
    /**
     * Time of the end of the countdown, on the elapsed-realtime clock.
     */
    private long endTime;

    public CounterTextView(Context context) {
        this(context, null);
    }

    public CounterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text shown while counting; its first argument is the time left.
     */
    public void setFormat(String format) {
        this.format = format;
        if (status == Status.RUNNING) {
            updateText(getSecondsLeft());
        }
    }

    public void setCompleteListener(@Nullable CounterCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Starts counting down from the given number of seconds, replacing a countdown in progress.
     */
    public void start(int seconds) {
        handler.removeCallbacks(tick);
        // The elapsed-realtime clock ignores changes to wall-clock time, so the end time stays
        // correct. TICK is a long, so seconds * TICK is computed in long arithmetic.
        endTime = SystemClock.elapsedRealtime() + seconds * TICK;
        status = Status.RUNNING;
        // The first tick runs at once, so the text appears right away; start(0) finishes at once
        // and calls the listener.
        onTick();
    }

    /**
     * Stops the countdown without telling the listener.
     */
    public void cancelTimer() {
        handler.removeCallbacks(tick);
        status = Status.IDLE;
    }

    private long getSecondsLeft() {
        long left = endTime - SystemClock.elapsedRealtime();
        // Rounds up: 2500 ms left shows as 3 and 1 ms as 1; only at or after the end is it 0.
        return left <= 0 ? 0 : (left + TICK - 1) / TICK;
    }

    private void onTick() {
        long secondsLeft = getSecondsLeft();
        // On reaching zero the status becomes FINISHED and no tick is posted, and nothing restarts
        // a finished countdown except start, so the listener is called once per start.
        if (secondsLeft == 0) {
            status = Status.FINISHED;
            if (completeListener != null) {
                completeListener.onCompleted();
            }
            return;
        }
        updateText(secondsLeft);
        // The next tick comes when the shown second is over.
        long delay = (endTime - SystemClock.elapsedRealtime()) % TICK;
        handler.postDelayed(tick, delay == 0 ? TICK : delay);
    }

    private void updateText(long secondsLeft) {
        // Locale.US keeps the digits Latin; 125 seconds gives "2:05".
        String time = String.format(Locale.US, "%d:%02d", secondsLeft / 60, secondsLeft % 60);
        setText(String.format(format, time));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending ticks are cleared first so two chains never run. A countdown that ended while
        // the view was detached finishes here and calls its listener.
        if (status == Status.RUNNING) {
            handler.removeCallbacks(tick);
            onTick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No ticks run while the view is detached; the status stays RUNNING so reattaching can
        // resume the countdown.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public enum Status {
        IDLE, RUNNING, FINISHED
    }

    public interface CounterCompleteListener {
        void onCompleted();
    }
}
