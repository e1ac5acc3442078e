/*
 * Tracks whether the PIN is currently accepted, driven by app visibility. Going to background
 * saves the clock and starts a timer that clears the flag after the configured timeout. Returning
 * to foreground compares the clock with the saved value to decide whether the PIN still holds.
 * While unlocked, a repeating task refreshes the saved value every 30 seconds. Timers run on their
 * own threads, which is why pinValid is volatile.
 */
package ru.pelraro.util.pin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.TimeUtils;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class PinValidationService {
    private Context context;
    private volatile boolean pinValid;
    private Timer lockTimer;
    private Timer expiryTimer;
    /**
     * Source of elapsedRealtime readings; the same clock is used both for saving and for
     * comparing.
     */
    private TimeUtils.Time time;

    public PinValidationService(Context context) {
        this.context = context.getApplicationContext();
        this.time = new TimeUtils.Time();
    }

    public PinAccessAppVisibilityListener createVisibilityListener() {
        return new PinAccessAppVisibilityListener();
    }

    /**
     * Example with MIN5 (300000 ms) and a saved value of 1000000. A reading of 1200000 is inside
     * the window and unlocks. A reading of 1400000 is past it and clears the flag, and any reading
     * below 1000000 also clears it. At exactly lastTime plus the timeout neither branch runs, and
     * the flag keeps its previous value.
     */
    public void checkPinExpiry() {
        PinExpiredTimeout pinLockTimeout = getPinExpiredTimeout(context);
        long lastTime = getLastEnteredTime(context);
        long now = time.elapsedRealtime();
        if (pinLockTimeout == PinExpiredTimeout.IMMEDIATELY ||
                now < lastTime || now > lastTime + pinLockTimeout.getTimeout()) {
            pinValid = false;
        } else {
            if (now < lastTime + pinLockTimeout.getTimeout()) {
                unlockPin();
            }
        }
    }

    public boolean isPinValid() {
        return pinValid;
    }

    public void unlockPin() {
        pinValid = true;

        startLockTimer();
    }

    /**
     * Cancels any pending expiry first, then saves the clock immediately and again every 30000 ms
     * on the timer thread.
     */
    private void startLockTimer() {
        cancelTimers();

        lockTimer = new Timer();
        lockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveLastEnteredTime(context, time.elapsedRealtime());
            }
        }, 0, 30000);
    }

    /**
     * When the PIN is not valid this only cancels the timers. Otherwise it records the moment of
     * leaving and, unless the timeout is IMMEDIATELY, clears the flag after that many
     * milliseconds.
     */
    public void scheduleExpiry() {
        // Stopping the 30-second refresh keeps the saved time at the moment the app went to
        // background.
        cancelTimers();
        if (isPinValid()) {
            saveLastEnteredTime(context, time.elapsedRealtime());

            expiryTimer = new Timer();
            PinExpiredTimeout pinLockTimeout = getPinExpiredTimeout(context);
            if (pinLockTimeout == PinExpiredTimeout.IMMEDIATELY) {
                pinValid = false;
            } else {
                expiryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        pinValid = false;
                    }
                }, pinLockTimeout.getTimeout());
            }
        }
    }

    private void cancelTimers() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    public class PinAccessAppVisibilityListener implements StackedActivityLifecycleHandler.AppVisibilityListener {

        @Override
        public void onBackground(Activity activity) {
            PinValidationService.this.scheduleExpiry();
        }

        @Override
        public void onForeground(Activity activity) {
            PinValidationService.this.checkPinExpiry();
        }
    }

    public static long getLastEnteredTime(Context context) {
        // Returns -99 when nothing was saved yet, which checkPinExpiry treats as an old entry once
        // the clock exceeds the timeout.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("app_protection_pin_last_entered_time",
                -99);
    }

    public static void saveLastEnteredTime(Context context, final long timestamp) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("app_protection_pin_last_entered_time", timestamp);
        editor.apply();
    }

    public static PinExpiredTimeout getPinExpiredTimeout(Context context) {
        String onTimeout = CommonDataManager.getInstance(context).getPinStorage().getPinTimeout();
        // A missing setting defaults to MIN1. A stored string that is not a constant name makes
        // valueOf throw IllegalArgumentException.
        return onTimeout == null ? PinExpiredTimeout.MIN1 : PinExpiredTimeout.valueOf(onTimeout);
    }

    public enum PinExpiredTimeout {
        IMMEDIATELY(R.string.lock_immediately, 0),
        MIN1(R.string.lock_1min, 60000),
        /**
         * Later constants may read MIN1 because enum constants are created in declaration order;
         * MIN5 is 60000 * 5 = 300000 ms.
         */
        MIN5(R.string.lock_5min, MIN1.getTimeout() * 5),
        MIN15(R.string.lock_15min, MIN1.getTimeout() * 15),
        MIN30(R.string.lock_30min, MIN1.getTimeout() * 30);

        private final int mStringId;
        private final long mTimeout;

        PinExpiredTimeout(int stringId, long timeout) {
            mStringId = stringId;
            mTimeout = timeout;
        }

        public String getSummary(Context context) {
            // Inserts the lower-cased timeout label into the pin_lock_timeout_summary format
            // string.
            return context.getString(R.string.pin_lock_timeout_summary, context.getString(mStringId).toLowerCase());
        }

        public long getTimeout() {
            return mTimeout;
        }
    }
}
