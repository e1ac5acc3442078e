/*
 * Drives the connection sampling setup end to end against a stub account and checks the analytics
 * it produces. The test first lets the app's own startup work drain, then serves a configuration
 * with a 2 s sampling period and runs SetUpConnectionClassManager.setUp. It then finds the
 * repeating alarm whose pending intent carries the send_stats action. NetworkAnalyticsService is
 * started by hand with the intents the app queued: first "init", then each send_stats. The
 * sampling event is read from the EventLoggerCache that the app's Locator serves for EventLogger.
 */
package ru.pelraro.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.AppTestRunner;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.util.analytics.NetworkAnalyticsService;
import ru.pelraro.util.analytics.logger.EventLoggerCache;
import ru.pelraro.utils.Locator;

@RunWith(AppTestRunner.class)
public class SetUpConnectionClassManagerTest {

    /**
     * Scans every scheduled alarm and matches on the action of the intent saved in its
     * PendingIntent; returns null while no such alarm exists, which lets callers poll for it.
     */
    private static ShadowAlarmManager.ScheduledAlarm sendStats(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.my.mail.send_stats".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Drains the application's queue of started services: each getNextStartedService call removes
     * one intent, so intents of other actions are dropped too and a later call sees only services
     * started after this one.
     */
    private static List<Intent> started(Application app, String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /**
     * With a sampling period of 2 s in force, the setup starts the managers and sends NetworkAnalyticsService "init"
     * once (it applies the configuration twice: at once and as the loaded one); the system's alarm then sends it
     * "com.my.mail.send_stats" every 2 s, and the 2 s two managers spent at their quality come out in one sampling event.
     */
    @Test
    public void samplingPeriodFlushesTheManagersQualityTimesInOneEvent() throws Exception {
        StubApiAccount account = new StubApiAccount();
        try {
            // The app's own setups end their background steps first (AsyncTask runs them one after another).
            boolean[] setUpsDone = {false};
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
            // every task queued before it; the flag turning true means those earlier tasks are
            // done.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> setUpsDone[0] = true);
            AppUser.runUntil(() -> setUpsDone[0]);
            // Its own first configuration load is over too, so the app's setup has applied the one it served before
            // the stand-in serves the 2 s period: the "init" counted below is this setup's alone.
            boolean[] firstLoadDone = {false};
            InitConfigurationRepoManager.getInstance(account.app).addListener(() -> firstLoadDone[0] = true);
            AppUser.runUntil(() -> firstLoadDone[0]);
            // Set only after the first load finished, so the 2 s value reaches the app only
            // through the explicit reload below.
            account.store.setConfiguration("{\"config\": {\"connection_sampling_period_seconds\": 2}}");
            AppUser.reloadConfiguration(account.app);
            new SetUpConnectionClassManager().setUp((MailApplication) account.app);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) account.app.getSystemService(Context.ALARM_SERVICE));
            AppUser.runUntil(() -> sendStats(alarms) != null);
            // The interval is in milliseconds: the configured 2 seconds times 1000 gives 2000.
            assertEquals(2000, sendStats(alarms).interval);
            // This call also empties the started-service queue, so the send_stats lookups below
            // see only intents started after this point.
            List<Intent> inits = started(account.app, "init");
            assertEquals(1, inits.size());
            // The service is created once and kept; each later command reuses it with a rising
            // start id (1, 2, 3), the way repeated starts reach one running service.
            ServiceController<NetworkAnalyticsService> service =
                    Robolectric.buildService(NetworkAnalyticsService.class, inits.get(0)).create().startCommand(0, 1);
            // The network comes back: the hardware manager reads its class again (the composite's is EXCELLENT, as the
            // configuration turns the connection class off).
            account.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Advancing the main looper's clock by 2 s gives both managers 2 s at their current
            // quality before the alarm fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Firing the alarm sends its PendingIntent, which only queues a service start; the
            // service itself is driven by hand on the next line.
            alarms.fireAlarm(sendStats(alarms));
            service.withIntent(started(account.app, "com.my.mail.send_stats").get(0)).startCommand(0, 2);
            EventLoggerCache events = (EventLoggerCache) Locator.from(account.app).locate(EventLogger.class);
            // The event is logged asynchronously after the command, so the test polls the snapshot
            // instead of reading it at once.
            AppUser.runUntil(() -> events.getAnalyticsSnapshot().containsKey("Connection_Sampling_Event"));
            Map<String, String> sampling = events.getAnalyticsSnapshot().get("Connection_Sampling_Event");
            // Durations come out as whole seconds in string form: 2 s of idling gives "2".
            assertEquals("2", sampling.get("hardware_sample_moderate"));
            assertEquals("2", sampling.get("composite_sample_excellent"));
            // A flush ends the span it reports: the next one, 2 s later, reports those 2 s, not the 4 s since the
            // managers' quality set in.
            events.clear();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            alarms.fireAlarm(sendStats(alarms));
            service.withIntent(started(account.app, "com.my.mail.send_stats").get(0)).startCommand(0, 3);
            AppUser.runUntil(() -> events.getAnalyticsSnapshot().containsKey("Connection_Sampling_Event"));
            sampling = events.getAnalyticsSnapshot().get("Connection_Sampling_Event");
            assertEquals("2", sampling.get("hardware_sample_moderate"));
            assertEquals("2", sampling.get("composite_sample_excellent"));
            service.destroy();
        } finally {
            // Stopped in finally, so the stub account is stopped even when an assertion or a wait
            // fails.
            account.stop();
        }
    }
}
