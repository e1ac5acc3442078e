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
