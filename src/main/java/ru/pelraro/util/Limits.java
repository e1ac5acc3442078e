package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.utils.Locator;

/**
 * Two values fixed at construction. Nothing here changes them afterwards, so the atomics only
 * provide visibility across threads.
 */
public class Limits {

    private final AtomicInteger firstLimit = new AtomicInteger(0);
    private final AtomicInteger secondLimit = new AtomicInteger(0);

    public Limits(int firstLimit, int secondLimit) {
        this.firstLimit.set(firstLimit);
        this.secondLimit.set(secondLimit);
    }

    public static Limits getInstance(Context context) {
        return Locator.from(context).locate(Limits.class);
    }

    public static Limits from(Context context) {
        return getInstance(context);
    }

    public int getFirstLimit() {
        return firstLimit.get();
    }

    public int getSecondLimit() {
        return secondLimit.get();
    }

    /**
     * Length to which message snippets are cut: the first limit.
     */
    public int getSnippetLength() {
        return getFirstLimit();
    }

    /**
     * Number of messages requested from the server at a time: the second limit.
     */
    public int getLoadLimit() {
        return getSecondLimit();
    }

    public int getMessagesLimit() {
        return getSecondLimit();
    }

    /**
     * How many loaded mail contents are kept cached. No such limit is set here, so this is 0 and
     * the cache uses its own default size.
     */
    public int getMailContentCacheSize() {
        return 0;
    }
}
