/*
 * Times a trace once. The first start() stores a millisecond start time and fires onStart. The
 * first stop() stores a stop time and fires onStop only if a start time exists. Compare-and-set
 * from zero makes each hook fire at most once, even with repeated or concurrent calls.
 */
package ru.pelraro.util.firebase_perf;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractTraceWrapper implements TraceWrapper {

    private final AtomicLong stopTime = new AtomicLong();
    private final AtomicLong startTime = new AtomicLong();

    @Override
    public final void start() {
        if (startTime.compareAndSet(0, System.currentTimeMillis())) {
            onStart();
        }
    }

    @Override
    public final void stop() {
        // The stop time is claimed even when the trace never started, so after a stop before
        // start, no later stop can fire onStop.
        final boolean set = stopTime.compareAndSet(0, System.currentTimeMillis());
        // succeeds only while the start time is still unset
        final boolean notStarted = startTime.compareAndSet(0, 0);
        if (!notStarted && set) {
            onStop();
        }
    }

    @Override
    public final void incrementCounter(@NonNull String counterName, long value) {
        // Counters pass through whenever a start time is set, which includes after stop.
        if (isStarted()) {
            recordCounterValue(counterName, value);
        }
    }

    @Override
    public final void incrementCounter(@NonNull String counterName) {
        if (isStarted()) {
            recordCounter(counterName);
        }
    }

    private boolean isStarted() {
        return startTime.get() != 0;
    }

    protected long getStartTime() {
        return startTime.get();
    }

    protected long getStopTime() {
        return stopTime.get();
    }

    protected abstract void onStart();
    protected abstract void onStop();

    protected abstract void recordCounter(@NonNull String counterName);
    protected abstract void recordCounterValue(@NonNull String counterName, long value);
}
