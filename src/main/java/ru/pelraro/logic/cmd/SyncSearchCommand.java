/*
 * Syncs search results: the command runs on the "SYNC" executor and checks for new items with
 * SearchCheckNew, capped by the load limit that Limits gives for this context.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncSearchCommand")
public class SyncSearchCommand extends SyncMailItemsCommand {

    /**
     * Delegates to createCopy, which builds a new SyncSearchCommand from this command's context,
     * params and initiator.
     */
    @Override
    public Object copy() {
        return createCopy();
    }

    public SyncSearchCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("SYNC");
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new SearchCheckNew(context, params, Limits.from(getContext()).getLoadLimit(), initiator);
    }

    public SyncMailItemsCommand createCopy() {
        return new SyncSearchCommand(getContext(), (LoadMailsParams) getParams(), getInitiator());
    }
}
