/*
 * Schedules jobs through the Firebase JobDispatcher backed by Google Play services. Each job is
 * tagged with its id and carries the serialized JobParams as extras for
 * UniversalFirebaseJobService. Its retry strategy, trigger, recurrence and network constraint come
 * from the params. cancel removes a job by the same tag.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "FirebaseImplJobDispatcher")
public class FirebaseImplJobDispatcher implements JobDispatcher {

    private static final Log log = Log.getLog(FirebaseImplJobDispatcher.class);

    private final FirebaseJobDispatcher dispatcher;

    public FirebaseImplJobDispatcher(Context context) {
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        com.firebase.jobdispatcher.Job.Builder builder = dispatcher.newJobBuilder()
                .setService(UniversalFirebaseJobService.class)
                .setTag(params.getId())
                .setExtras(createExtras(params))
                .setRetryStrategy(createRetryStrategy(params))
                .setTrigger(createTrigger(params));
        // Periodic jobs always replace an existing job with the same tag and repeat. One-off jobs
        // replace an existing job only when the params ask for it.
        if (params.isPeriodic()) {
            builder.setReplaceCurrent(true);
            builder.setRecurring(true);
        } else {
            builder.setReplaceCurrent(params.shouldReplaceCurrent());
        }
        if (params.isNetworkRequired()) {
            builder.setConstraints(new int[]{2});
        }
        log.d("Schedule job with parameters " + params);
        // mustSchedule throws when scheduling fails instead of returning a result code, so
        // failures reach the caller as exceptions.
        dispatcher.mustSchedule(builder.build());
    }

    @Override
    public void cancel(@NonNull String jobId) {
        dispatcher.cancel(jobId);
    }

    private Bundle createExtras(JobParams params) {
        Bundle extras = new Bundle();
        byte[] internalParams = SerializationUtils.serialize(params);
        extras.putByteArray("EXTRA_JOB_PARAMS", internalParams);
        return extras;
    }

    private JobTrigger createTrigger(JobParams params) {
        // The window's start and end are both the delay, so the job is due after exactly that many
        // seconds; for example, 30 gives a window of 30 to 30.
        return Trigger.executionWindow(params.getDelayInSeconds(), params.getDelayInSeconds());
    }

    private RetryStrategy createRetryStrategy(JobParams params) {
        // Only LINEAR maps to the linear default. Every other value, null included, falls through
        // to exponential backoff.
        if (params.getRetryStrategy() == JobParams.RetryStrategy.LINEAR) {
            return RetryStrategy.DEFAULT_LINEAR;
        }
        return RetryStrategy.DEFAULT_EXPONENTIAL;
    }
}
