// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver of Firebase JobDispatcher (not served). The
// library schedules through Google Play services; this stand-in schedules each job with the
// framework's JobScheduler, which starts the job's JobService when the trigger is due, retries it with
// the job's backoff and repeats recurring jobs.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Base64;

import java.util.concurrent.TimeUnit;

public final class GooglePlayDriver implements Driver {

    private static final String EXTRAS_KEY = "com.firebase.jobdispatcher.extras";

    private final Context context;
    private final JobScheduler scheduler;

    public GooglePlayDriver(Context context) {
        this.context = context;
        this.scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * A job that does not replace the current one is dropped while a job with its tag is pending.
     */
    @Override
    public int schedule(Job job) {
        int jobId = jobIdFor(job.getTag());
        if (!job.shouldReplaceCurrent() && isPending(jobId)) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, job.getService()));
        JobTrigger trigger = job.getTrigger();
        if (job.isRecurring()) {
            // The period is the window end and the window start goes unused, while the library
            // also passes a flex of end minus start.
            builder.setPeriodic(TimeUnit.SECONDS.toMillis(trigger.getWindowEnd()));
        } else {
            builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(trigger.getWindowStart()));
            builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(trigger.getWindowEnd()));
        }
        RetryStrategy retryStrategy = job.getRetryStrategy();
        // Only the initial backoff is passed on; the maximum backoff of the library's retry
        // strategy is dropped.
        builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(retryStrategy.getInitialBackoffSeconds()),
                retryStrategy.getPolicy() == RetryStrategy.RETRY_POLICY_LINEAR
                        ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        for (int constraint : job.getConstraints()) {
            if (constraint == 1) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            } else if (constraint == 2) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else if (constraint == 4) {
                builder.setRequiresCharging(true);
            }
        }
        builder.setExtras(encodeExtras(job.getExtras()));
        // No setPersisted call is made, so these jobs end at reboot, whereas the library keeps a
        // job whose lifetime is forever.
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public int cancel(String tag) {
        scheduler.cancel(jobIdFor(tag));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private boolean isPending(int jobId) {
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tag is prefixed before hashing so these ids differ from those the app's own JobScheduler
     * dispatcher derives from the same job ids (it hashes the bare id), as the library's jobs lived
     * apart from the app's JobScheduler jobs.
     */
    private static int jobIdFor(String tag) {
        return ("com.firebase.jobdispatcher:" + tag).hashCode();
    }

    /**
     * A PersistableBundle holds no byte arrays or Parcelables, so the extras travel as their
     * parcelled bytes in Base64.
     */
    static PersistableBundle encodeExtras(Bundle extras) {
        PersistableBundle encoded = new PersistableBundle();
        if (extras != null) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeBundle(extras);
                encoded.putString(EXTRAS_KEY, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
            } finally {
                parcel.recycle();
            }
        }
        return encoded;
    }

    static Bundle decodeExtras(PersistableBundle encoded, ClassLoader classLoader) {
        String value = encoded == null ? null : encoded.getString(EXTRAS_KEY);
        if (value == null) {
            return null;
        }
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(classLoader);
        } finally {
            parcel.recycle();
        }
    }
}
