/*
 * Wraps NotificationAnalyticsManager.syncState in a Command that runs on the selector's default
 * executor. The same selector is passed on to the manager for its own database commands. The
 * command takes no parameters, because super receives null, and its result is always null.
 */
package ru.pelraro.logic.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class NotificationAnalyticsCommand extends Command<Void, Object> {

    private final NotificationAnalyticsManager manager;

    public NotificationAnalyticsCommand(NotificationAnalyticsManager manager) {
        super(null);
        this.manager = manager;
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return syncNotificationState(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getDefaultExecutor();
    }

    @Nullable
    protected Void syncNotificationState(ExecutorSelector executorSelector) {
        // Blocks until the manager's database queries finish, since syncState waits on each of
        // them.
        manager.syncState(executorSelector);
        return null;
    }
}
