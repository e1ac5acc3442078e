/*
 * Smart sync that runs on the "SYNC" executor and checks for new items with CheckNewSmart, passing
 * along the forceSync flag given to the constructor.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SyncSmartCommand extends SyncMailItemsCommand {

    /**
     * Copies made through createCopy keep the context, params, initiator and forceSync flag.
     */
    @Override
    public Object copy() {
        return createCopy();
    }

    public SyncSmartCommand(Context context, LoadMailsParams params, RequestInitiator initiator, boolean forceSync) {
        super(context, params, initiator, forceSync);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("SYNC");
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new CheckNewSmart(context, params, initiator,isForceSync());
    }

    public SyncMailItemsCommand createCopy() {
        return new SyncSmartCommand(getContext(), (LoadMailsParams) getParams(), getInitiator(),isForceSync());
    }
}
