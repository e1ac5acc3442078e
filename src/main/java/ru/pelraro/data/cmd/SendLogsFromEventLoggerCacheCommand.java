/*
 * Flushes an EventLoggerCache into an EventLogger on the COMPUTATION executor. Every analytics
 * snapshot entry goes to logEvent and every radar snapshot entry to logEventSilently; the cache is
 * then cleared and OK returned. Params hold the logger and the cache and compare equal when both
 * compare equal, so two commands built from the same pair carry equal params.
 */
package ru.pelraro.data.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.analytics.logger.EventLoggerCache;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@SuppressWarnings("ConstantConditions")
@LogConfig(logLevel = Level.D, logTag = "SendLogsFromEventLoggerCacheCommand")

public class SendLogsFromEventLoggerCacheCommand extends Command<SendLogsFromEventLoggerCacheCommand.Params, CommandStatus> {

    private static final Log log = Log.getLog(SendLogsFromEventLoggerCacheCommand.class);

    public SendLogsFromEventLoggerCacheCommand(EventLogger logger, EventLoggerCache cache) {
        super(new SendLogsFromEventLoggerCacheCommand.Params(logger, cache));
    }

    @Nullable
    @Override
    protected CommandStatus onExecute(ExecutorSelector executorSelector) {
        return sendLogs(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("COMPUTATION");
    }

    @Nullable
    protected CommandStatus sendLogs(ExecutorSelector executorSelector) {
        // Each entry's key and inner map become the two arguments of one logEvent call; an empty
        // snapshot sends nothing.
        Map<String, Map<String, String>> analyticsSnapshot = getParams().getCache().getAnalyticsSnapshot();
        log.d("Log events : " + analyticsSnapshot.toString() + ". Log events size : " + analyticsSnapshot.size());
        for (Map.Entry<String, Map<String, String>> entry : analyticsSnapshot.entrySet()) {
            getParams().getLogger().logEvent(entry.getKey(), entry.getValue());
        }
        // Radar entries are sent after all analytics entries, through logEventSilently.
        Map<String, Map<String, String>> radarSnapshot = getParams().getCache().getRadarSnapshot();
        log.d("Log radar events : " + radarSnapshot.toString() + ". Log radar events size : " + radarSnapshot.size());
        for (Map.Entry<String, Map<String, String>> entry : radarSnapshot.entrySet()) {
            getParams().getLogger().logEventSilently(entry.getKey(), entry.getValue());
        }
        // Clearing comes after both loops, so if a logger call throws, the cache is not cleared
        // and the exception leaves this method.
        getParams().getCache().clear();
        return new CommandStatus.OK<>();
    }

    /**
     * Immutable pair of the logger and the cache; the getters return the same references passed
     * in.
     */
    public static class Params {
        private final EventLogger logger;
        private final EventLoggerCache cache;

        public Params(EventLogger logger, EventLoggerCache cache) {
            this.logger = logger;
            this.cache = cache;
        }

        public EventLoggerCache getCache() {
            return cache;
        }

        public EventLogger getLogger() {
            return logger;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Delegates to the logger's and cache's own equals, and hashCode hashes the same two
            // fields, so equal Params hash alike.
            return Objects.equals(logger, params.logger) && Objects.equals(cache, params.cache);
        }

        @Override
        public int hashCode() {
            return Objects.hash(logger, cache);
        }
    }
}
