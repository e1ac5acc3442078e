/*
 * Formats a command for logging as the simple class name of its result, or Undefined when the
 * result is null.
 */
package ru.pelraro.util;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.mailbox.cmd.Command;

public class CommandResultLogEvaluator implements LogEvaluator<Command<?, ?>> {
    @Override
    public String format(Command<?, ?> result) {
        return result.getResult() != null ? result.getResult().getClass().getSimpleName() : "Undefined";
    }
}
