/*
 * Holds the log parameters a command fills in while it runs, in one synchronized,
 * insertion-ordered map that the logging side reads through getParamsForLogger.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A command that collects parameters while it runs; the logging thread pools read them through
 * CommandExecutionInfo after the command has finished.
 */
public abstract class CommandWithExecutionInfo<P, R> extends Command<P, R> implements CommandExecutionInfo {

    /**
     * Kept in insertion order for the log; values may be null (for example an exception without a
     * message).
     */
    private final Map<String, String> paramsForLogger = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public CommandWithExecutionInfo(P params) {
        super(params);
    }

    @Override
    public Map<String, String> getParamsForLogger() {
        // Returns the live map, not a copy, so later writes show up in the log, and iterating it
        // needs a synchronized block on the map.
        return paramsForLogger;
    }
}
