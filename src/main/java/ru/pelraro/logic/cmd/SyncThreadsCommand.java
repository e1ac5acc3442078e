/*
 * Synchronizes the thread list of a folder by supplying a CheckNewThreads check with Long keys and
 * MailBoxFolder containers to the SyncMailItemsCommand flow, run on the "SYNC" executor.
 * Execution, result setting and cancellation are passed to the base class unchanged and only
 * logged.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncThreadsCommand", logCategory = "SYNC")
public class SyncThreadsCommand extends SyncMailItemsCommand {

    private static final Log log = Log.getLog(SyncThreadsCommand.class);

    public SyncThreadsCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("SYNC");
    }

    protected CheckNewItemsBase<MailThread, Long, MailBoxFolder> createCheckNewThreads(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        return new CheckNewThreads(context, params, initiator);
    }

    @Override
    public Object copy() {
        return createSyncCommand();
    }

    public SyncMailItemsCommand createSyncCommand() {
        return new SyncThreadsCommand(getContext(), (LoadMailsParams) getParams(), getInitiator());
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return createCheckNewThreads(context, params, initiator);
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        // The base status is returned as is; a null status is only logged as a warning, so callers
        // still have to handle null.
        CommandStatus<?> r = super.onExecute(selector);
        if (r == null) {
            log.w("Status is null");
        }
        return r;
    }

    @Override
    public synchronized void setResult(CommandStatus r) {
        // The base class stores the result before it is logged, so the log line runs after the
        // stored value has changed.
        super.setResult(r);
        log.d("Setting result " + r);
    }

    @Override
    protected void onCancelled() {
        // The base cancellation handling runs first, and the warning is logged afterwards.
        super.onCancelled();
        log.w("Canceled");
    }
}
