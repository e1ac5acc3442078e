// Stand-in for com.firebase.jobdispatcher.JobService of Firebase JobDispatcher (not served): the base
// of a service that runs dispatched jobs. Jobs reach it through the framework's JobScheduler (see
// GooglePlayDriver), so it is a framework JobService that hands each job on as JobParameters. The
// subclass must be declared in the manifest with android.permission.BIND_JOB_SERVICE.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public abstract class JobService extends android.app.job.JobService {

    /**
     * Returns true while the job goes on in the background; jobFinished must then be called.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Returns true to have a job that was stopped early run again.
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * A true needsReschedule runs the job again after its retry strategy's backoff.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // Only parameters that this service handed to onStartJob can be finished here, because the
        // framework parameters are unwrapped from them; the library looks up the running job by
        // its tag.
        jobFinished(((ScheduledJob) job).params, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new ScheduledJob(params, getClassLoader()));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new ScheduledJob(params, getClassLoader()));
    }

    private static final class ScheduledJob implements JobParameters {

        private final android.app.job.JobParameters params;
        private final Bundle extras;

        ScheduledJob(android.app.job.JobParameters params, ClassLoader classLoader) {
            this.params = params;
            this.extras = GooglePlayDriver.decodeExtras(params.getExtras(), classLoader);
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }
}
