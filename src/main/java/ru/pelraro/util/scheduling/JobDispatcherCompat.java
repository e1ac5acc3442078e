/*
 * Combines two dispatchers so that a job lives in only one of them. The primary is always the
 * Firebase dispatcher. The secondary is the native scheduler when SdkUtils reports JobScheduler
 * available, and the direct-intent dispatcher otherwise. Each schedule call schedules the job in
 * one dispatcher and cancels the same id in the other.
 */
package ru.pelraro.util.scheduling;

import androidx.annotation.NonNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.SdkUtils;

@LogConfig(logLevel = Level.D, logTag = "JobDispatcherCompat")
public class JobDispatcherCompat implements JobDispatcher {

    private static final Log log = Log.getLog(JobDispatcherCompat.class);

    private final JobDispatcher primary;
    private final JobDispatcher secondary;
    private final boolean primaryFirst;

    public JobDispatcherCompat(JobDispatcherFactory factory, boolean primaryFirst) {
        primary = factory.createFirebase();
        secondary = chooseDispatcher(factory);
        this.primaryFirst = primaryFirst;
    }

    private JobDispatcher chooseDispatcher(JobDispatcherFactory factory) {
        if (SdkUtils.isJobSchedulerAvailable()) {
            return factory.createNative();
        }
        return factory.createDirectIntent();
    }

    /**
     * primaryFirst picks which dispatcher non-urgent jobs go to; the other becomes the fallback,
     * where the same id is cancelled.
     */
    private JobDispatcher getPreferred() {
        return primaryFirst? primary : secondary;
    }

    private JobDispatcher getFallback() {
        return primaryFirst? secondary : primary;
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        log.d("Schedule job with parameters " + params);
        if (params.isUrgent()) {
            // Urgent jobs always go to the secondary dispatcher
            secondary.schedule(params);
            primary.cancel(params.getId());
        } else {
            // Example: with primaryFirst false, the job goes to the secondary and any copy in
            // Firebase is cancelled, the same route urgent jobs take.
            getPreferred().schedule(params);
            getFallback().cancel(params.getId());
        }
    }

    @Override
    public void cancel(@NonNull String jobId) {
        log.i("Canceling job with id = " + jobId);
        // Cancel in both dispatchers regardless of which one scheduled the job
        getPreferred().cancel(jobId);
        getFallback().cancel(jobId);
    }

}
