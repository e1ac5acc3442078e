/*
 * Maps the hooks of AbstractTraceWrapper one to one onto a Firebase Trace. Start and stop go
 * straight through, and the counter hooks add to the trace metric of the same name.
 */
package ru.pelraro.util.firebase_perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

/**
 * Reports the trace to Firebase Performance Monitoring; counters become the trace's metrics.
 */
public class FirebaseTraceWrapper extends AbstractTraceWrapper {

    private final Trace trace;

    public FirebaseTraceWrapper(@NonNull Trace trace) {
        this.trace = trace;
    }

    @Override
    protected void onStart() {
        trace.start();
    }

    @Override
    protected void onStop() {
        trace.stop();
    }

    @Override
    protected void recordCounter(@NonNull String counterName) {
        // A plain counter is an increment by one of the same metric the valued form adds to.
        trace.incrementMetric(counterName, 1);
    }

    @Override
    protected void recordCounterValue(@NonNull String counterName, long value) {
        trace.incrementMetric(counterName, value);
    }
}
