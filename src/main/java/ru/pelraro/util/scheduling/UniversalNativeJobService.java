/*
 * JobScheduler service for jobs that NativeJobDispatcher schedules: it reads JobParams from the
 * transient extras under the same key and hands the job and params to a lazily created
 * JobEnqueueDelegate. Each job ends through onJobFinished, which forwards the reschedule flag to
 * jobFinished.
 */
package ru.pelraro.util.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import ru.pelraro.utils.serialization.SerializationUtils;

@RequiresApi(Build.VERSION_CODES.O)
public class UniversalNativeJobService extends JobService
        implements JobEnqueueDelegate.JobFinishedObserver<JobParameters> {

    private JobEnqueueDelegate<JobParameters> delegate;

    @Override
    public boolean onStartJob(JobParameters job) {
        final JobParams params = parseParams(job);
        return getDelegate().enqueue(job, params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    @Nullable
    private JobParams parseParams(JobParameters job) {
        return (JobParams) SerializationUtils.deserialize(job.getTransientExtras()
                .getByteArray("EXTRA_JOB_PARAMS"));
    }

    public JobEnqueueDelegate<JobParameters> getDelegate() {
        // Created once on first use with the application context, then reused for every later job
        // this service instance starts.
        if (delegate == null) {
            delegate = new JobEnqueueDelegate<>(getApplicationContext(),
                    "UniversalNativeJobService", this);
        }
        return delegate;
    }

    @Override
    public void onJobFinished(JobParameters object, boolean reschedule) {
        jobFinished(object, reschedule);
    }
}
