/*
 * Push-triggered variant of CheckNewEmails that hands folder merging to a CheckNewOnPushHelper
 * tied to the account and to this command. Every child result is processed by CheckNewEmails
 * first, then passed to the helper's handleResponse, and finally returned unchanged.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CheckNewEmailsOnPush extends CheckNewEmails {

    private final CheckNewOnPushHelper<MailMessage> pushHelper;

    public CheckNewEmailsOnPush(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
        pushHelper = new CheckNewOnPushHelper<>(context, params.getAccount(), this);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createPageCommand(List<MailBoxFolder> loadedItems) {
        return pushHelper.createMergeFoldersCommand(loadedItems);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector es) throws JSONException {
        T resultTt = super.onExecuteCommand(command, es);
        // The helper sees each result only after the superclass chain has already queued any
        // follow-up commands for it.
        pushHelper.handleResponse(command, resultTt);
        return resultTt;
    }

}
