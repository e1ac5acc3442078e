/*
 * Firebase JobDispatcher service that reads serialized JobParams from the job's extras and hands
 * the job and params to a lazily created JobEnqueueDelegate. The delegate reports back through
 * onJobFinished, which calls jobFinished with its reschedule flag.
 */
package ru.pelraro.util.scheduling;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import ru.pelraro.utils.serialization.SerializationUtils;

public class UniversalFirebaseJobService extends JobService
        implements JobEnqueueDelegate.JobFinishedObserver {

    private JobEnqueueDelegate<JobParameters> delegate;

    @Override
    public void onJobFinished(Object object, boolean reschedule) {
        // The observer interface is implemented as a raw type, so the object arrives untyped and
        // is cast back to JobParameters.
        finishJob((JobParameters) object, reschedule);
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        final JobParams params = parseParams(job);
        // The delegate's return value tells the framework whether work is still running; params is
        // null when the job has no extras.
        return getDelegate().enqueue(job, params);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks that a job stopped by the system not be rescheduled.
        return false;
    }

    @Nullable
    private JobParams parseParams(JobParameters job) {
        Bundle extras = job.getExtras();
        if (extras != null) {
            return (JobParams) SerializationUtils.deserialize(extras.getByteArray("EXTRA_JOB_PARAMS"));
        } else {
            return null;
        }
    }

    public void finishJob(JobParameters job, boolean reschedule) {
        jobFinished(job, reschedule);
    }

    public JobEnqueueDelegate<JobParameters> getDelegate() {
        if (delegate == null) {
            delegate = new JobEnqueueDelegate<>(getApplicationContext(),
                    "UniversalFirebaseJobService", this);
        }
        return delegate;
    }
}
