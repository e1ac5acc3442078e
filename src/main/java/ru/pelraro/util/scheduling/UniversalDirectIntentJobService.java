/*
 * Runs jobs from intents without a system job scheduler: each intent carries serialized JobParams,
 * and the IntentService worker handles intents one at a time. For each intent it holds a wake
 * lock, checks the network and data-manager requirements and runs the job. On failure or unmet
 * requirements it sets an AlarmManager alarm that redelivers the same intent with a growing retry
 * count and delay. The pending intent is keyed by the job id hash, so a retry and its cancellation
 * address the same alarm.
 */
package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.background.WakeLockDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobParams.RetryStrategy;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.serialization.SerializationUtils;

/**
 * Allows running job without job services in the system, but uses {@link Intent}'s
 * directly instead.
 */
@LogConfig(logLevel = Level.D, logTag = "UniversalDirectIntentJobService")
public class UniversalDirectIntentJobService extends IntentService {

    private final static Log LOG = Log.getLog(UniversalDirectIntentJobService.class);
    private final WakeLockDelegate wakeLock =
            new WakeLockDelegate(true, "UniversalDirectIntentJobService");

    public UniversalDirectIntentJobService() {
        super("UniversalDirectIntentJobService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Intents without params, including a null intent, are dropped with no retry.
        final JobParams params = parseParams(intent);
        //keep service alive until job execution is finished
        if (params != null) {
            runWithWakeLock(intent, params);
        }
    }

    private void runWithWakeLock(Intent intent, JobParams params) {
        WakeLockDelegate.WakeLock wakeLock = this.wakeLock.newWakeLock(getAppContext());
        try {
            // The release sits in finally, so an exception from the job still frees the lock.
            wakeLock.acquire();

            dispatch(intent, params);

        } finally {
            wakeLock.release();
        }
    }

    private void dispatch(Intent intent, JobParams params) {
        // An unmet requirement counts as a failed run: a one-shot job gets a retry alarm instead
        // of running, while a periodic job is left as it is.
        if (!isNetworkSatisfied(params)) {
            LOG.d(params.getJob() + " cannot be started because network isn't available");
            handleFinished(intent, params, true);
        } else if(!isDataManagerSatisfied(params)) {
            LOG.d(params.getJob() + " cannot be started because data manager isn't available");
            handleFinished(intent, params, true);
        } else {
            LOG.d("Start " + params.getJob());
            executeJob(intent, params);
        }
    }

    private boolean isDataManagerSatisfied(JobParams params) {
        return !params.isDataManagerRequired() || CommonDataManager.getInstance(getAppContext()).awaitInitialization();
    }

    private boolean isNetworkSatisfied(JobParams params) {
        return !params.isNetworkRequired() || NetworkUtils.isNetworkAvailable(getAppContext());
    }

    private void executeJob(final Intent intent, final JobParams params) {
        params.getJob().executeWithAwaiting(getAppContext(), new Job.JobObserver() {
            @Override
            public void onFinished(boolean reschedule) {
                LOG.d(params.getJob() + " was finished with " + (reschedule ? "error" : "success") + " result");
                // The job's reported outcome takes the same path as the unmet-requirement cases in
                // dispatch.
                handleFinished(intent, params, reschedule);
            }
        });
    }

    private void handleFinished(Intent intent, JobParams params, boolean reschedule) {
        if (params.isPeriodic()) {
            return;
        }

        // A successful delayed one-shot job cancels any alarm left for its pending intent; a
        // successful job with no delay does nothing.
        final boolean isDelayed = params.getDelayInSeconds() > 0;
        if (reschedule) {
            scheduleRetry(intent, params);
        } else if (isDelayed) {
            cancelRetry(intent, params);
        }
    }

    private void scheduleRetry(Intent intent, JobParams params) {
        // The count lives in the intent itself and starts at 0, so each redelivery brings the
        // count of the last attempt.
        int retryCount = intent.getIntExtra("extra_retry_count", 0);
        LOG.d(params.getJob() + " with retry count " + retryCount + " will be rescheduled");

        ++retryCount;
        // Writing the count back before building the pending intent matters: FLAG_UPDATE_CURRENT
        // replaces the extras of a matching pending intent, so the alarm delivers the new count.
        intent.putExtra("extra_retry_count", retryCount);
        long when = computeRetryTime(params, retryCount);
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, when, createPendingIntent(intent, params));
    }

    private void cancelRetry(Intent intent, JobParams params) {
        getAlarmManager().cancel(createPendingIntent(intent, params));
    }

    @Nullable
    public JobParams parseParams(@Nullable Intent intent) {
        if (intent != null) {
            return (JobParams) SerializationUtils.deserialize(intent.getByteArrayExtra("EXTRA_JOB_PARAMS"));
        } else {
            return null;
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    private PendingIntent createPendingIntent(Intent intent, JobParams params) {
        // The request code comes from the job id hash, so scheduleRetry and cancelRetry reach the
        // same pending intent for the same intent; ids with equal hashes share it.
        final int requestCode = params.getId().hashCode();
        return PendingIntent.getService(getAppContext(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long computeRetryTime(JobParams params, int retryCount) {
        long delay;
        if (params.getRetryStrategy() == RetryStrategy.LINEAR) {
            // Linear takes 30 seconds times the retry count, capped at 3600: retry 5 waits 150
            // seconds, and retry 120 or later waits the full hour.
            delay = (long) RetryStrategy.LINEAR.getInitialBackoff() * retryCount;
            delay = (delay > RetryStrategy.LINEAR.getMaximumBackoff())
                    ? RetryStrategy.LINEAR.getMaximumBackoff()
                    : delay;
            delay *= 1000L;
        } else {
            // Exponential doubles 30 seconds per retry (30, 60, 120 and so on); retry 8 would be
            // 3840 seconds and is capped to 3600. Any strategy other than LINEAR takes this
            // branch.
            delay = Math.round(
                    RetryStrategy.EXPONENTIAL.getInitialBackoff() * Math.pow(2, retryCount - 1));
            delay = (delay > RetryStrategy.EXPONENTIAL.getMaximumBackoff())
                    ? RetryStrategy.EXPONENTIAL.getMaximumBackoff()
                    : delay;
            delay *= 1000L;
        }
        return System.currentTimeMillis() + delay;
    }

    private Context getAppContext() {
        return getApplicationContext();
    }
}
