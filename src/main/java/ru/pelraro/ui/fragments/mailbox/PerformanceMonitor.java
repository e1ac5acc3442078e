/*
 * Hands out performance traces for named app scenarios. When configuration enables tracing, each
 * key is backed by a Firebase Performance trace and a MyTracker trace that sit behind one
 * TraceController. Otherwise every getter returns one shared no-op stub. Live traces are kept per
 * key in a concurrent map. The first get call for a key creates the pair, and later calls before
 * stop() wrap the same collection, so a trace started in one place can be counted or stopped from
 * another through a separate get call. stop() ends the pair and removes the key, so the next get
 * starts over.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.firebase.perf.FirebasePerformance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.RangeSequenceCalculator;
import ru.pelraro.util.firebase_perf.FirebaseTraceWrapper;
import ru.pelraro.util.firebase_perf.MyTrackerTrace;
import ru.pelraro.util.firebase_perf.TraceWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PerformanceMonitor")
public class PerformanceMonitor {

    private static final Log log = Log.getLog(PerformanceMonitor.class);
    /**
     * Each calculator is handed to the MyTracker trace built for its key; configLoadingCalculator
     * is the one shared by two keys.
     */
    private final RangeSequenceCalculator migrationCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator newMessageCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator configLoadingCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator pullToRefreshCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator searchLocalCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator searchServerCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator sendMessageCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator registerAccountCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator loginAccountCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator openMailByPushCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator permissionsCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator renderHtmlCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator domLoadedCalculator = new RangeSequenceCalculator();
    private final RangeSequenceCalculator loadContentCalculator = new RangeSequenceCalculator();
    /**
     * One builder is reused for every MyTracker trace name; it is cleared before each name is
     * built.
     */
    private final StringBuilder traceNameBuilder = new StringBuilder();
    /**
     * Each key string is both the activeTraces map key and the Firebase trace name, so keys must
     * stay distinct for traces to stay separate.
     */
    private final KeyAndCalculator migrationKey = new KeyAndCalculator("migration", migrationCalculator);
    private final KeyAndCalculator newMessageKey = new KeyAndCalculator("new_message", newMessageCalculator);
    private final KeyAndCalculator configLoadingKey = new KeyAndCalculator("config_loading", configLoadingCalculator);
    /**
     * Shares the calculator with configLoadingKey but has its own key, so its traces are
     * registered and stopped independently in activeTraces.
     */
    private final KeyAndCalculator configLoadingWithTimeoutKey = new KeyAndCalculator("config_loading_with_timeout", configLoadingCalculator);
    private final KeyAndCalculator pullToRefreshKey = new KeyAndCalculator("pull_to_refresh", pullToRefreshCalculator);
    private final KeyAndCalculator searchLocalKey = new KeyAndCalculator("search_local", searchLocalCalculator);
    private final KeyAndCalculator searchServerKey = new KeyAndCalculator("search_server", searchServerCalculator);
    private final KeyAndCalculator registerAccountKey = new KeyAndCalculator("register_account", registerAccountCalculator);
    private final KeyAndCalculator sendMessageKey = new KeyAndCalculator("send_message", sendMessageCalculator);
    private final KeyAndCalculator loginAccountKey = new KeyAndCalculator("login_account", loginAccountCalculator);
    private final KeyAndCalculator openMailByPushKey = new KeyAndCalculator("open_mail_by_push", openMailByPushCalculator);
    private final KeyAndCalculator permissionsKey = new KeyAndCalculator("permissions_and_welcome", permissionsCalculator);
    private final KeyAndCalculator renderHtmlKey = new KeyAndCalculator("open_mail_by_push__render_html", renderHtmlCalculator);
    private final KeyAndCalculator domLoadedKey = new KeyAndCalculator("open_mail_by_push__dom_loaded", domLoadedCalculator);
    private final KeyAndCalculator loadContentKey = new KeyAndCalculator("open_mail_by_push__load_message_content", loadContentCalculator);
    /**
     * A single stub instance serves every getter while tracing is disabled; all its methods are
     * empty.
     */
    private final TraceWrapper stubTrace = new TraceStub();
    private final ConfigurationRepository configRepository;
    /**
     * Key to the collection of live traces under it. Entries are added by createSharedTrace and
     * removed by TraceController.stop.
     */
    private final ConcurrentHashMap<String, Collection<TraceWrapper>> activeTraces;

    public PerformanceMonitor(ConfigurationRepository configurationRepository) {
        configRepository = configurationRepository;
        activeTraces = new ConcurrentHashMap<>();
    }

    public static PerformanceMonitor fromContext(Context ctx) {
        return Locator.from(ctx).locate(PerformanceMonitor.class);
    }

    public TraceWrapper getConfigLoadingTrace() {
        return createTrace(configLoadingKey);
    }

    public TraceWrapper getConfigLoadingWithTimeoutTrace() {
        return createTrace(configLoadingWithTimeoutKey);
    }

    public final TraceWrapper getMigrationTrace() {
        return createTrace(migrationKey);
    }

    public final TraceWrapper getNewMessageTrace() {
        return createTrace(newMessageKey);
    }

    @NonNull
    private TraceWrapper createTrace(KeyAndCalculator keyAndCalculator) {
        // Configuration is read on every get call, so turning tracing on or off affects only
        // traces obtained afterwards.
        if (configRepository.getConfiguration().isPerformanceTracingEnabled()) {
            return createSharedTrace(keyAndCalculator);
        } else return stubTrace;
    }

    private TraceWrapper createSharedTrace(final KeyAndCalculator keyAndCalculator) {
        final ConcurrentLinkedQueue<TraceWrapper> newListOfTraceWrappers = new ConcurrentLinkedQueue<>();
        // putIfAbsent is atomic: it returns null only when this call inserted the new queue.
        // Otherwise it returns the queue already registered, and the new one is dropped.
        Collection<TraceWrapper> shouldBeNewListOfTraceWrappers = activeTraces.putIfAbsent(keyAndCalculator.key, newListOfTraceWrappers);
        if (shouldBeNewListOfTraceWrappers == null) {
            // ключа не было, значит список создан новый.
            newListOfTraceWrappers.addAll(Arrays.asList(createFirebaseTrace(keyAndCalculator), createMyTrackerTrace(keyAndCalculator)));
        }
        // The controller gets whichever queue is now registered for the key. For example, a second
        // getPullToRefreshTrace() before any stop wraps the same two traces as the first.
        return new TraceController(
                new Pair<String, Collection<TraceWrapper>>(keyAndCalculator.key, shouldBeNewListOfTraceWrappers == null ? newListOfTraceWrappers : shouldBeNewListOfTraceWrappers),
                activeTraces
        );
    }

    @NonNull
    private TraceWrapper createMyTrackerTrace(KeyAndCalculator keyAndCalculator) {
        traceNameBuilder.setLength(0);
        // For the key "pull_to_refresh" this builds "Tracepull_to_refreshComplete_Event".
        return new MyTrackerTrace(traceNameBuilder
                .append("Trace").append(keyAndCalculator.key).append("Complete_Event").toString(), keyAndCalculator.calculator);
    }

    @NonNull
    private TraceWrapper createFirebaseTrace(KeyAndCalculator keyAndCalculator) {
        // The Firebase trace is named after the key and only begins timing when start() is called
        // on the wrapper.
        return new FirebaseTraceWrapper(FirebasePerformance.getInstance().newTrace(keyAndCalculator.key));
    }

    public final TraceWrapper getPullToRefreshTrace() {
        return createTrace(pullToRefreshKey);
    }

    public final TraceWrapper getSearchLocalTrace() {
        return createTrace(searchLocalKey);
    }

    public final TraceWrapper getSearchServerTrace() {
        return createTrace(searchServerKey);
    }

    public final TraceWrapper getSendMessageTrace() {
        return createTrace(sendMessageKey);
    }

    public final TraceWrapper getRegisterAccountTrace() {
        return createTrace(registerAccountKey);
    }

    public final TraceWrapper getLoginAccountTrace() {
        return createTrace(loginAccountKey);
    }

    public final TraceWrapper getOpenMailByPushTrace() {
        return createTrace(openMailByPushKey);
    }

    public final TraceWrapper getPermissionsTrace() {
        return createTrace(permissionsKey);
    }

    public final TraceWrapper getLoadContentTrace() {
        return createTrace(loadContentKey);
    }

    public final TraceWrapper getRenderHtmlTrace() {
        return createTrace(renderHtmlKey);
    }

    public final TraceWrapper getDomLoadedTrace() {
        return createTrace(domLoadedKey);
    }

    /**
     * Fans each TraceWrapper call out to all traces under its key, so callers handle both backends
     * as one trace.
     */
    private static class TraceController implements TraceWrapper {

        private final Map<String, Collection<TraceWrapper>> activeTraces;
        private final Pair<String, Collection<TraceWrapper>> keyAndTraces;

        public TraceController(Pair<String, Collection<TraceWrapper>> keyAndTraces, Map<String, Collection<TraceWrapper>> activeTraces) {
            this.activeTraces = activeTraces;
            this.keyAndTraces = keyAndTraces;
        }

        @Override
        public void start() {
            // start() walks the collection captured when this controller was made instead of
            // looking up the map.
            for (TraceWrapper t : keyAndTraces.second) {
                t.start();
            }
        }

        @Override
        public void stop() {
            // The map is read by key at call time, so once any controller for the key has stopped
            // it, a further stop() finds nothing and does nothing.
            Collection<TraceWrapper> traces = activeTraces.get(keyAndTraces.first);
            if (traces != null) {
                // Each trace is stopped and then removed through the iterator, which
                // ConcurrentLinkedQueue supports. The key is then dropped from the map.
                for (Iterator<TraceWrapper> iterator = traces.iterator(); iterator.hasNext(); ) {
                    iterator.next().stop();
                    iterator.remove();
                }
                activeTraces.remove(keyAndTraces.first);
            }
        }

        @Override
        public void incrementCounter(@NonNull String counterName, long incrementBy) {
            // Counters reach the traces only while the key is still in the map; increments after
            // stop() are dropped.
            Collection<TraceWrapper> traces = activeTraces.get(keyAndTraces.first);
            if (traces != null) {
                for (TraceWrapper t : traces) {
                    t.incrementCounter(counterName, incrementBy);
                }
            }
        }

        @Override
        public void incrementCounter(@NonNull String counterName) {
            Collection<TraceWrapper> traces = activeTraces.get(keyAndTraces.first);
            if (traces != null) {
                for (TraceWrapper t : traces) {
                    t.incrementCounter(counterName);
                }
            }
        }
    }

    private static final class TraceStub implements TraceWrapper {

        @Override
        public void start() {
            //stub
        }

        @Override
        public void stop() {
            //stub
        }

        @Override
        public void incrementCounter(@NonNull String counterName, long incrementBy) {
            //stub
        }

        @Override
        public void incrementCounter(@NonNull String counterName) {
            //stub
        }
    }

    /**
     * Pairs a trace name with its calculator. equals and hashCode use only the key, so two
     * instances with the same key but different calculators count as equal.
     */
    private static class KeyAndCalculator {

        private final String key;
        private final RangeSequenceCalculator calculator;

        private KeyAndCalculator(String key, RangeSequenceCalculator calculator) {
            this.key = key;
            this.calculator = calculator;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof KeyAndCalculator)) return false;

            KeyAndCalculator that = (KeyAndCalculator) o;

            return key != null ? key.equals(that.key) : that.key == null;

        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

        @Override
        public String toString() {
            return key;
        }
    }

}
