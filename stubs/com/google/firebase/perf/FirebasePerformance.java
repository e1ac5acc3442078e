// Stand-in for com.google.firebase.perf.FirebasePerformance of Firebase Performance Monitoring (not
// served): hands out traces that report nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }

    private FirebasePerformance() {
    }
}
