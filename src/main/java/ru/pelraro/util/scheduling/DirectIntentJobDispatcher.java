/*
 * Schedules jobs without a system job scheduler. The serialized JobParams go as an extra into an
 * intent for UniversalDirectIntentJobService. That service is either started at once or fired
 * later by an AlarmManager alarm, and cancel removes the alarm.
 */
package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "DirectIntentJobDispatcher")
public class DirectIntentJobDispatcher implements JobDispatcher {

    private static final Log log = Log.getLog(DirectIntentJobDispatcher.class);

    private final Context context;

    public DirectIntentJobDispatcher(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        log.d("Schedule job with parameters " + params);
        Intent intent = new Intent(context, UniversalDirectIntentJobService.class);
        putParams(intent, params);
        // A positive delay sets a repeating alarm: it fires first after delay seconds and then every
        // delay seconds, e.g. 60 gives 60000 ms. Zero or less starts the service at once.
        if (params.getDelayInSeconds() > 0) {
            AlarmManager alarmManager = getAlarmManager();
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + params.getDelayInSeconds() * 1000L, params.getDelayInSeconds() * 1000,
                    createPendingIntent(intent, params.getId()));
        } else {
            // The service is started directly with no alarm, so a later cancel has no alarm to
            // remove for this job.
            context.startService(intent);
        }
    }

    @Override
    public void cancel(@NonNull String jobId) {
        AlarmManager alarmManager = getAlarmManager();
        // The rebuilt intent has no extras. PendingIntent matching ignores extras and compares the
        // intent's component and the request code, so the lookup finds the alarm scheduled under
        // the same job id.
        alarmManager.cancel(createPendingIntent(createServiceIntent(), jobId));
    }

    private Intent createServiceIntent() {
        return new Intent(context, UniversalDirectIntentJobService.class);
    }

    private void putParams(Intent intent, JobParams params) {
        intent.putExtra("EXTRA_JOB_PARAMS",
                SerializationUtils.serialize(params));
    }

    /**
     * The request code is the job id's hash, so schedule and cancel for one id produce the same
     * PendingIntent. FLAG_UPDATE_CURRENT lets a reschedule replace the stored params.
     */
    private PendingIntent createPendingIntent(Intent intent, String id) {
        return PendingIntent.getService(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
