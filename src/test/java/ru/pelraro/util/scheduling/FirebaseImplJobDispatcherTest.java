package ru.pelraro.util.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.AppTestRunner;
import ru.pelraro.util.analytics.storage.StorageAnalyticsJob;
import ru.pelraro.utils.Locator;

/**
 * A job scheduled as SetUpStorageAnalytics schedules it, through the app's dispatcher (made by SetUpJobDispatcher),
 * then started by the system in the Firebase dispatcher's service.
 */
@RunWith(AppTestRunner.class)
public class FirebaseImplJobDispatcherTest {

    private static android.app.job.JobParameters startParameters(JobInfo info) {
        return ReflectionHelpers.callConstructor(android.app.job.JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, info.getId()), ClassParameter.from(PersistableBundle.class, info.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    @Test
    public void scheduledJobRunsInTheFirebaseServiceAndFinishesWithoutRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobDispatcher dispatcher = Locator.from(app).locate(JobDispatcher.class);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> pending = new ArrayList<>(scheduler.getAllPendingJobs());
        StorageAnalyticsJob job = new StorageAnalyticsJob();
        dispatcher.schedule(new JobParams.Builder(job).build());

        List<JobInfo> added = new ArrayList<>(scheduler.getAllPendingJobs());
        added.removeAll(pending);
        assertEquals(1, added.size());
        JobInfo info = added.get(0);
        assertEquals(UniversalFirebaseJobService.class.getName(), info.getService().getClassName());
        assertEquals(0, info.getMinLatencyMillis());

        UniversalFirebaseJobService service = Robolectric.buildService(UniversalFirebaseJobService.class).create().get();
        assertTrue(service.onStartJob(startParameters(info)));
        ShadowJobService shadow = shadowOf(service);
        long end = System.currentTimeMillis() + 10000;
        while (!shadow.getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadow.getIsJobFinished());
        assertFalse(shadow.getIsRescheduleNeeded());

        // The same job made urgent moves to the platform scheduler and leaves the Firebase one.
        dispatcher.schedule(new JobParams.Builder(job).setUrgent().setShouldReplaceCurrent().build());
        added = new ArrayList<>(scheduler.getAllPendingJobs());
        added.removeAll(pending);
        assertEquals(1, added.size());
        assertEquals(UniversalNativeJobService.class.getName(), added.get(0).getService().getClassName());
    }

    @Test
    public void directIntentDispatcherStartsADelayedJobAfterTheDelay() {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        new JobDispatcherFactory(app).createDirectIntent()
                .schedule(new JobParams.Builder(new StorageAnalyticsJob()).setDelayInSeconds(60).build());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() >= before + 60000);
    }
}
