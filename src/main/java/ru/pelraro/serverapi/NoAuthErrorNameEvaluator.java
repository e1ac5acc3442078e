/*
 * Maps a command status to its class's simple name for logging, and records whether a null or OK
 * status was ever seen.
 */
package ru.pelraro.serverapi;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class NoAuthErrorNameEvaluator implements LogEvaluator<CommandStatus<?>> {

    /**
     * Sticky: once set, it is never cleared.
     */
    private boolean okReceived;

    @Override
    public String format(CommandStatus<?> status) {
        if (status == null || status instanceof CommandStatus.OK) {
            okReceived = true;
            return null;
        }
        return status.getClass().getSimpleName();
    }

    public boolean getOkReceived() {
        return okReceived;
    }
}
