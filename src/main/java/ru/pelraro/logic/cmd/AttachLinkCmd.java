/*
 * Loads attachment links for a message and writes them into the stored message content.
 * Sub-commands passed to the constructor are queued in the given order. When the link load
 * succeeds, an update command is appended. A successful database result from that update becomes
 * the group's result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.UpdateAttachLinksCommand;
import ru.pelraro.data.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;

public class AttachLinkCmd extends DependentStatusCmd {

    private final MailMessageContent content;

    /**
     * The varargs array may be empty; then only commands added by the superclass, if any, are
     * queued.
     */
    public AttachLinkCmd(Context context, MailboxContext mailboxContext, MailMessageContent content, Command<?, ?>... subCmds) {
        super(context, AttachLinkLoadCommand.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        for (Command<?, ?> subCmd : subCmds) {
            addCommand(subCmd);
        }
        this.content = content;
    }


    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof AttachLinkLoadCommand && ServerCommandBase.statusOK(result)) {
            CommandStatus.OK<AttachLinkLoadCommand.Result> okStatus = (CommandStatus.OK<AttachLinkLoadCommand.Result>) result;
            AttachLinkLoadCommand.Result attachmentsResult = okStatus.getData();

            // The links are copied into a new list, so the update command does not share the load
            // result's collection.
            addCommand(new UpdateAttachLinksCommand(getContext(), new UpdateAttachLinksCommand.Params(content, new ArrayList<>(attachmentsResult.getLinks()))));
        } else if (command instanceof UpdateAttachLinksCommand && DatabaseCommandBase.isSuccessful(result)) {
            // Only a successful update calls setResult. A failed load adds no update, and a failed
            // update is returned without being set.
            setResult(result);
        }

        return result;
    }
}
