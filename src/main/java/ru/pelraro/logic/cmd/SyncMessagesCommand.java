/*
 * Synchronises mail messages by plugging CheckNewEmails into the sync flow of
 * SyncMailItemsCommand. copy() produces a fresh command from the same context, params, initiator
 * and observer.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncMessagesCommand")
public class SyncMessagesCommand extends SyncMailItemsCommand {

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return createCheckNewEmails(context, params, initiator);
    }

    @Override
    public Object copy() {
        return createCopy();
    }

    public SyncMessagesCommand(Context context, LoadMailsParams<Long> params) {
        // No initiator given means STANDARD, which resolves to MEDIUM priority, with no observer.
        this(context, params, RequestInitiator.STANDARD, null);
    }

    public SyncMessagesCommand(Context context, LoadMailsParams params, RequestInitiator initiator, @Nullable SyncObserver observer) {
        super(context, params, initiator, observer);
    }

    /**
     * Overridable factory that is called during the superclass constructor, so overrides run
     * before subclass fields are set.
     */
    protected CheckNewEmails createCheckNewEmails(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        return new CheckNewEmails(context, params, initiator);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("SYNC");
    }

    public SyncMailItemsCommand createCopy() {
        // The copy uses the four-argument constructor, so forceSync is false in it.
        return new SyncMessagesCommand(getContext(), (LoadMailsParams) getParams(), getInitiator(), getObserver());
    }
}
