/*
 * Runs the folder thread check for a push event, handing folder merges and the inspection of every
 * command result to a CheckNewOnPushHelper. The helper is built with the account and this command,
 * and it sees each result only after the parent's handling has run.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CheckNewThreadsOnPush extends CheckNewThreads {
    private final CheckNewOnPushHelper<MailThread> pushHelper;

    public CheckNewThreadsOnPush(Context context, LoadMailsParams<Long> params, RequestInitiator fromUser) {
        super(context, params, fromUser);
        pushHelper = new CheckNewOnPushHelper<>(context, params.getAccount(), this);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> findContainer(List<MailBoxFolder> loadedItems) {
        // Page merges of folders go through the helper instead of a plain MergeFolders.
        return pushHelper.createMergeFoldersCommand(loadedItems);
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        // The parent runs first, so its LoadFolders scheduling and folder updates happen before
        // the helper looks at the same result.
        final T result = super.onExecuteCommand(command, executorSelector);
        pushHelper.handleResponse(command, result);
        return result;
    }

    @Override
    Command createPageCommand(List<MailBoxFolder> loadedMessages) {
        return findContainer(loadedMessages);
    }

}
