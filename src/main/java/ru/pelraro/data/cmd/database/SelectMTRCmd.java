/*
 * Wraps a single SelectMTRCommand in a command group so the caller can read the found thread
 * representation afterwards. The constructor queues that one command. onExecuteCommand runs it
 * through the group, stores the response item in a field and throws for any other command type.
 * getRepresentation returns null until the command has run.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SelectMTRCmd extends CommandGroup {

    private MailThreadRepresentation representation;

    public SelectMTRCmd(Context context, String id, long folderId) {
        Command<SelectMTRCommand.Params, ?> cmd = new SelectMTRCommand(context, new SelectMTRCommand.Params(id, folderId));
        addCommand(cmd);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof SelectMTRCommand) {
            // The cast is unchecked; SelectMTRCommand produces a CommonResponse of
            // MailThreadRepresentation with Integer ids.
            AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> response = (AsyncDbHandler.CommonResponse) result;
            representation = response.getItem();
        } else {
            throw new IllegalStateException("use only for SelectMTRCommand");
        }
        return result;
    }

    public MailThreadRepresentation getRepresentation() {
        return representation;
    }
}
