/*
 * Push-triggered variant of the smart folder check: folder merges are handed to
 * CheckNewOnPushHelper, and each executed command's result is passed to the helper so that changed
 * folders, apart from this check's own, become the item set.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CheckNewSmartOnPush extends CheckNewSmart {

    private final CheckNewOnPushHelper<?> pushHelper;

    public CheckNewSmartOnPush(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator, false);
        // Assigned only after super(...) returns, so pushHelper is null for anything the
        // superclass constructors call.
        pushHelper = new CheckNewOnPushHelper<>(context, loadParams.getAccount(), this);
    }

    @Override
    Command createPageCommand(List<MailBoxFolder> items) {
        return createMergeFoldersCommand(items);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createMergeFoldersCommand(List<MailBoxFolder> list) {
        return pushHelper.createMergeFoldersCommand(list);
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        // Called after the superclass has handled the command, so the helper's folder set is
        // applied after any state the superclass took from the same result.
        pushHelper.handleResponse(command, result);
        return result;
    }

}
