/*
 * Sends locally changed thread marks to the server, then clears those marks in the database. The
 * base class is built with a change bitmask. When its select of locally changed threads succeeds,
 * the threads are passed as an array to executeChunked. createCommand turns a group of threads
 * into one MarkThreadCommand. Each MarkThreadCommand that is not judged failed is followed by a
 * ClearThreadsMarksDbCmd for the same thread ids and the change mask from getChanges.
 */
package ru.pelraro.logic.cmd.sync.threads;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ClearThreadsMarksDbCmd;
import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.server.MarkThreadCommand;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.BaseThreadsSyncCmd;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SyncMarkedThreadsCmd extends BaseThreadsSyncCmd<MarkThreadCommand> {

    private final MailboxContext mailboxContext;

    public SyncMarkedThreadsCmd(Context context, MailboxContext mailboxContext) {
        // The mask of change bits this sync covers, built from 0 with bits 0 and 1 set.
        super(context, mailboxContext, new ChangesBitmask.Builder(0)
                .setBit1(true)
                .setBit0(true)
                .build());
        this.mailboxContext = mailboxContext;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        final T result = super.onExecuteCommand(command, executorSelector);


        if (command instanceof SelectLocalChangedThreadsDbCmd) {

            final AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // A null response or one carrying an exception chunks nothing, so no server command is
            // created.
            if (response != null && !response.hasException()) {
                final List<MailThreadRepresentation> notLocalChangedThreads = response.getItems();
                if (notLocalChangedThreads != null) {
                    // The list is copied into an array of exactly its size for executeChunked; an
                    // empty list gives an empty array.
                    final MailThreadRepresentation[] markedUnmarkedThreads = notLocalChangedThreads.toArray(new MailThreadRepresentation[notLocalChangedThreads.size()]);
                    executeChunked(markedUnmarkedThreads);
                }
            }

        } else if (command instanceof MarkThreadCommand) {
            final MarkThreadCommand cmd = (MarkThreadCommand) command;
            // Only when the server call is not judged failed are the local marks cleared;
            // otherwise those threads stay marked in the database.
            if (!SyncMailItemsCommand.isCommandFailed(cmd)) {
                // The ids come from the executed command's own params, so only the threads sent in
                // that chunk are cleared.
                final ClearThreadsMarksDbCmd.Params params = new ClearThreadsMarksDbCmd.Params(cmd.getParams().getIds(), getChanges());

                addCommand(new ClearThreadsMarksDbCmd(getContext(), params));
            }
        }

        return result;
    }

    @Override
    protected MarkThreadCommand createCommand(MailThreadRepresentation... markedUnMarkedThreads) {
        // Every thread in the chunk is added to one builder, so one server command covers the
        // whole chunk; building needs the mailbox context.
        final MarkThreadCommand.Params.Builder markBuilder = new MarkThreadCommand.Params.Builder();

        for (MailThreadRepresentation markedUnMarkedThread : markedUnMarkedThreads) {
            markBuilder.addThread(markedUnMarkedThread);
        }

        return new MarkThreadCommand(getContext(), markBuilder.build(mailboxContext));
    }
}
