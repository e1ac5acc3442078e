package ru.pelraro.utils.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.utils.Locator;

public abstract class SessionTracker {

    public abstract void trackEvent(long timestampMillis);

    public abstract void flush();

    public abstract void startSession(long duration);

    public abstract void pauseSession();

    public abstract void resumeSession();

    public abstract void endSession();

    public Thread.UncaughtExceptionHandler wrapUncaughtHandler(@NonNull Thread.UncaughtExceptionHandler handler) {
        return new ExceptionHandler(handler);
    }

    public static SessionTracker getTracker(@NonNull Context context) {
        return Locator.from(context).locate(SessionTracker.class);
    }

    public static SessionTracker getInstance(@NonNull Context context) {
        return getTracker(context);
    }

    /**
     * Marks the session as one the user saw, when the app first comes to the foreground.
     */
    public void startSession() {
        markWasInUi();
    }

    /**
     * Run at application start: reports the previous session's counters, if any, and keeps the
     * current ones from now on.
     */
    public void verifySession() {
        migrateToPreferences();
    }

    /**
     * Counts an error shown to the user.
     */
    public void trackError() {
        onErrorSeenByUser();
    }

    /**
     * Counts bytes received for an ad slot request.
     */
    public void addReceivedTraffic(long bytes) {
        addAdSlotRxBytes(bytes);
    }

    /**
     * Counts bytes sent for an ad slot request.
     */
    public void addSentTraffic(long bytes) {
        addAdSlotTxBytes(bytes);
    }

    public abstract void markWasInUi();

    public abstract void onErrorSeenByUser();

    public abstract void onAppCrashed();

    public abstract void addApiTxBytes(long bytes);

    public abstract void addApiTxSendBytes(long bytes);

    public abstract void addApiRxBytes(long bytes);

    public abstract void addAdSlotTxBytes(long txBytes);

    public abstract void addAdSlotRxBytes(long rxBytes);

    public abstract void addAdLinkTxBytes(long txBytes);

    public abstract void addAdLinkRxBytes(long rxBytes);

    /**
     * Moves the counters from memory to persistent storage; only the first call has an effect.
     */
    public abstract void migrateToPreferences();

    public abstract void setStartTime(long time);

    public abstract void setSessionId(long mLastActivityTime);

    public abstract void setLastActivity(long mLastActivityTime);

    public abstract void addElapsedTime(long mElapsedTime);

    public abstract void setTimeout(long millis);

    /**
     * Wraps an existing uncaught-exception handler so the current session is ended before that
     * handler receives the crash.
     */
    protected class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        @NonNull
        private final Thread.UncaughtExceptionHandler defaultHandler;

        ExceptionHandler(@NonNull Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // endSession runs first because the delegated handler may end the process, after which
            // nothing else would run.
            endSession();
            defaultHandler.uncaughtException(t, e);
        }
    }

}
