// Stand-in for com.firebase.jobdispatcher.JobTrigger of Firebase JobDispatcher (not served): when a job
// may run, as a window in seconds from the moment it is scheduled (made by Trigger.executionWindow).
package com.firebase.jobdispatcher;

/**
 * Window only; the library also has immediate and content-URI triggers.
 */
public final class JobTrigger {

    private final int windowStart;
    private final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    int getWindowStart() {
        return windowStart;
    }

    int getWindowEnd() {
        return windowEnd;
    }
}
