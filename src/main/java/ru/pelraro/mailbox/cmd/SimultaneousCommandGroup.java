/*
 * Command group whose result maps each sub-command that succeeded to the value it produced.
 * buildResult turns the result holders of those sub-commands into a plain map. getResult exposes
 * that map as a read-only view and gives an empty map when no result has been stored.
 */
package ru.pelraro.mailbox.cmd;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.W, logTag = "SimultaneousCommandGroup")
public class SimultaneousCommandGroup extends BaseSimultaneousCommandGroup {

    public SimultaneousCommandGroup() {
    }

    public SimultaneousCommandGroup(Command... commands) {
        super(commands);
    }

    @Override
    protected Map<Command<?, ?>, Object> buildResult(Map<Command<?, ?>, ResultHolder> successSubCommands) {
        return collectResults(successSubCommands);
    }

    /**
     * Builds a new HashMap, so later changes to the input map do not reach it; a holder whose
     * result is null is stored with a null value.
     */
    protected Map<Command<?, ?>, Object> collectResults(Map<Command<?, ?>, ResultHolder> successSubCommands) {
        Map<Command<?, ?>, Object> results = new HashMap<>();
        for (Map.Entry<Command<?, ?>, ResultHolder> entry : successSubCommands.entrySet()) {
            results.put(entry.getKey(), entry.getValue().getResult());
        }
        return results;
    }

    @Override
    @NonNull
    public synchronized Map<Command<?, ?>, Object> getResult() {
        // Unchecked cast that expects the stored result to be the map produced by buildResult.
        Map<Command<?, ?>, Object> results = (Map<Command<?, ?>, Object>) super.getResult();
        if (results == null) {
            return Collections.emptyMap();
        }
        // A read-only view over the stored map, not a copy: callers can't modify it through this
        // view.
        return Collections.unmodifiableMap(results);
    }
}
