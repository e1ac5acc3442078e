/*
 * Command that, on the FILE_IO executor, calls verifySession on the SessionTracker instance
 * fetched when it was built, and returns null.
 */
package ru.pelraro.data.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.analytics.SessionTracker;

/**
 * Lets the session tracker verify the current app session.
 */
public class VerifyAppSessionCommand extends Command<Class<VerifyAppSessionCommand>, Void> {
    @NonNull
    private final SessionTracker tracker;

    @Nullable
    @Override
    protected Void onExecute(ExecutorSelector executorSelector) {
        return runVerify(executorSelector);
    }

    public VerifyAppSessionCommand(@NonNull Context context) {
        // The params are the class literal itself, so all instances carry the same params.
        super(VerifyAppSessionCommand.class);

        // Fetched once here from the context, so later executions use this same tracker.
        tracker = SessionTracker.getInstance(context);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    @Nullable
    protected Void runVerify(ExecutorSelector executorSelector) {
        tracker.verifySession();

        return null;
    }

}
