/*
 * Immutable record of one log call. It is stamped at construction with the current time and the
 * caller's thread name, so handlers report when and where the call was made rather than where it
 * was processed. withMessage keeps those stamps when filtering rewrites the text. toString joins
 * the formatted time, the level, the tag and the thread with the message and any stack trace.
 */
package ru.pelraro.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log call: level, tag, message and an optional throwable, stamped with the time and the
 * thread it was made on.
 */
public class Event {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The US locale
     * keeps the digits ASCII, and times are shown in the default time zone.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };

    private final Level mLevel;
    private final String mTag;
    private final String mMessage;
    private final Throwable mThrowable;
    private final long mTime;
    private final String mThreadName;

    public Event(Level level, String tag, String message, Throwable throwable) {
        // Time and thread are taken here, on the logging thread, before any handler runs.
        this(level, tag, message, throwable, System.currentTimeMillis(), Thread.currentThread().getName());
    }

    /**
     * Private, so that only withMessage can set the stamps explicitly.
     */
    private Event(Level level, String tag, String message, Throwable throwable, long time, String threadName) {
        mLevel = level;
        mTag = tag;
        mMessage = message;
        mThrowable = throwable;
        mTime = time;
        mThreadName = threadName;
    }

    public Level getLevel() {
        return mLevel;
    }

    public String getTag() {
        return mTag;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    public long getTime() {
        return mTime;
    }

    public String getThreadName() {
        return mThreadName;
    }

    /**
     * A copy of this event with another message; time, thread and the rest stay the same.
     */
    public Event withMessage(String message) {
        return new Event(mLevel, mTag, message, mThrowable, mTime, mThreadName);
    }

    /**
     * The message followed by the stack trace of the throwable, if there is one.
     */
    public String getFullMessage() {
        if (mThrowable == null) {
            return mMessage;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace writes the throwable's own line, its frames and any causes.
        mThrowable.printStackTrace(printWriter);
        printWriter.flush();
        String trace = writer.toString();
        int end = trace.length();
        // printStackTrace ends with a line separator, which is left out here.
        while (end > 0 && (trace.charAt(end - 1) == '\n' || trace.charAt(end - 1) == '\r')) {
            end--;
        }
        // For the message "failed" and an IOException this gives "failed\njava.io.IOException:
        // ..." followed by the frames, with no trailing newline.
        return mMessage + '\n' + trace.substring(0, end);
    }

    /**
     * For example "2020-05-04 13:02:11.042 D/[net] Http@123 (main): request sent".
     */
    @Override
    public String toString() {
        return DATE_FORMAT.get().format(new Date(mTime)) + " " + mLevel.name() + "/" + mTag
                + " (" + mThreadName + "): " + getFullMessage();
    }
}
