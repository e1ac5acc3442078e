// Stand-in for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher (not served): what a
// JobService is told about the job it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Only the extras are offered; the library's interface also gives the job's tag, service and
 * trigger.
 */
public interface JobParameters {

    /**
     * The extras the job was built with, or null when it had none.
     */
    Bundle getExtras();
}
