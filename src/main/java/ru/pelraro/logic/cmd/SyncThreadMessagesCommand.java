/*
 * Synchronizes the messages of one thread by plugging a String-keyed CheckNewThreadMessages check
 * into the SyncMailItemsCommand flow, run on the "SYNC" executor. copy() builds a fresh command
 * from the current context, params and initiator.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncThreadMessagesCommand", logCategory = "SYNC")
public class SyncThreadMessagesCommand extends SyncMailItemsCommand {

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return createCheckNewMessages(context, params, initiator);
    }

    @Override
    public Object copy() {
        return createSyncCommand();
    }

    /**
     * Both copy and this method return a new instance that shares the current context, params and
     * initiator. getParams() is cast to the raw LoadMailsParams type for the constructor.
     */
    public SyncMailItemsCommand createSyncCommand() {
        return new SyncThreadMessagesCommand(getContext(), (LoadMailsParams) getParams(), getInitiator());
    }

    public SyncThreadMessagesCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("SYNC");
    }

    /**
     * createCheckNew delegates here, so a subclass can override this typed hook to swap in another
     * check that still uses String ids and MailThread containers.
     */
    protected CheckNewItemsBase<MailMessage, String, MailThread> createCheckNewMessages(Context context, LoadMailsParams<String> params, RequestInitiator initiator) {
        return new CheckNewThreadMessages(context, params, initiator);
    }
}
