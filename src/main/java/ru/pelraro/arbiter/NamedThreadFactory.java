/*
 * Thread factory that names threads by prefix and a counter and sets their priority, which
 * defaults to normal.
 */
package ru.pelraro.arbiter;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(0);

    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    public NamedThreadFactory(String namePrefix) {
        this(namePrefix, Thread.NORM_PRIORITY);
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // The counter starts at 0 for each factory instance, giving names such as "Serial#0", then
        // "Serial#1".
        Thread thread = new Thread(runnable, namePrefix + '#' + threadCounter.getAndIncrement());
        thread.setPriority(priority);
        return thread;
    }
}
