/*
 * Turns JobParams into an Android JobScheduler request aimed at UniversalNativeJobService.
 * schedule derives the scheduler id from the job id and stores the serialized params as transient
 * extras. It then applies timing, network and backoff settings before either replacing the job or
 * enqueueing work for it. cancel must map ids the same way to reach the same job.
 */
package ru.pelraro.util.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobParams.RetryStrategy;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "NativeJobDispatcher")
@RequiresApi(Build.VERSION_CODES.O)
public class NativeJobDispatcher implements JobDispatcher {

    private final static Log LOG = Log.getLog(NativeJobDispatcher.class);

    private final Context context;
    private final JobScheduler jobScheduler;

    public NativeJobDispatcher(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        LOG.d("Schedule job with parameters " + params);

        JobInfo.Builder builder = createJobInfoBuilder(params);
        putParamsExtras(builder, params);
        applyDelay(builder, params);
        applyNetworkConstraint(builder, params);
        applyRetryStrategy(builder, params);

        // schedule replaces any pending job with the same id; the other branch goes through
        // enqueue with an empty JobWorkItem instead.
        if (params.shouldReplaceCurrent()) {
            jobScheduler.schedule(builder.build());
        } else {
            jobScheduler.enqueue(builder.build(), new JobWorkItem(null));
        }
    }

    @Override
    public void cancel(@NonNull String jobId) {
        jobScheduler.cancel(jobIdFor(jobId));
    }

    private JobInfo.Builder createJobInfoBuilder(JobParams params) {
        final ComponentName componentName =
                new ComponentName(context, UniversalNativeJobService.class);
        return new JobInfo.Builder(jobIdFor(params.getId()), componentName);
    }

    /**
     * Uses String.hashCode, so the same job id always maps to the same int, and two different ids
     * with equal hashes share one scheduler slot.
     */
    private int jobIdFor(String jobName) {
        return jobName.hashCode();
    }

    private void putParamsExtras(JobInfo.Builder builder, JobParams params) {
        Bundle extras = new Bundle();
        extras.putByteArray("EXTRA_JOB_PARAMS",
                SerializationUtils.serialize(params));
        // UniversalNativeJobService reads this same key back from the transient extras.
        builder.setTransientExtras(extras);
    }

    private void applyRetryStrategy(JobInfo.Builder builder, JobParams params) {
        RetryStrategy strategy = params.getRetryStrategy();
        final int policy = (strategy == RetryStrategy.LINEAR)
                ? JobInfo.BACKOFF_POLICY_LINEAR
                : JobInfo.BACKOFF_POLICY_EXPONENTIAL;
        // Only the strategy's initial backoff value goes to the scheduler; its maximum backoff is
        // not passed here.
        builder.setBackoffCriteria(strategy.getInitialBackoff(), policy);
    }

    private void applyDelay(JobInfo.Builder builder, JobParams params) {
        // Seconds become milliseconds; for example, the 300-second periodic default becomes
        // 300000.
        final int delayInMillis = params.getDelayInSeconds() * 1000;
        if (params.isPeriodic()) {
            // A flex of 0 asks for no flex window within each period.
            builder.setPeriodic(delayInMillis, 0);
        } else {
            builder.setMinimumLatency(delayInMillis);
            // With the deadline equal to the minimum latency, the job is due at exactly that
            // delay, and a delay of 0 makes it due at once. The override deadline lets it run even
            // if the network constraint is not yet met.
            builder.setOverrideDeadline(delayInMillis);
        }
    }

    private void applyNetworkConstraint(JobInfo.Builder builder, JobParams params) {
        if (params.isNetworkRequired()) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
    }
}
