/*
 * A command that holds no params and always returns NOT_EXECUTED from onExecute;
 * selectCodeExecutor returns an ImmediateExecutor for it rather than an executor chosen through
 * the selector.
 */
package ru.pelraro.data.cmd.server;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ImmediateExecutor;

/**
 * Stands for a request the account's transport has no counterpart for: it does nothing, at once,
 * and ends NOT_EXECUTED.
 */
public class UnsupportedRequestCommand extends Command<Void, CommandStatus<?>> {

    public UnsupportedRequestCommand() {
        // The Void params type leaves null as the only possible value.
        super(null);
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        return new CommandStatus.NOT_EXECUTED<>();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // A new executor on every call, so nothing is kept between runs.
        return new ImmediateExecutor();
    }
}
