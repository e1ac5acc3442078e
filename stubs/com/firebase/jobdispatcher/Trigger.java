// Stand-in for com.firebase.jobdispatcher.Trigger of Firebase JobDispatcher (not served): factory of
// job triggers.
package com.firebase.jobdispatcher;

public final class Trigger {

    /**
     * The job may run no earlier than windowStart and should run by windowEnd seconds from now; a
     * recurring job runs every windowEnd seconds.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        // Unchecked here; the library rejects a negative start or an end before the start.
        return new JobTrigger(windowStart, windowEnd);
    }

    private Trigger() {
    }
}
