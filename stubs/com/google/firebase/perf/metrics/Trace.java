// Stand-in for com.google.firebase.perf.metrics.Trace of Firebase Performance Monitoring (not served):
// a trace that measures and reports nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    public Trace(String name) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void incrementMetric(String metricName, long incrementBy) {
    }
}
