/*
 * Contract for a timed trace with named counters, each counted either by an explicit amount or by
 * a call without one.
 */
package ru.pelraro.util.firebase_perf;

import androidx.annotation.NonNull;

/**
 * A performance trace: measures the time between start and stop, and counts named events on the
 * way.
 */
public interface TraceWrapper {

    void start();

    void stop();

    void incrementCounter(@NonNull String counterName, long incrementBy);

    void incrementCounter(@NonNull String counterName);
}
