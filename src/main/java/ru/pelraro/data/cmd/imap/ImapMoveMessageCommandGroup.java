/*
 * Moves messages, identified by mail ids, into one target folder. It issues one IMAP move per
 * source folder, then rewrites the stored ids to their new UIDs. Each successful move merges its
 * UidMatcher into the group's shared matcher. A final database command then uses that matcher to
 * compute the new ids, which getMailIds exposes. targetFolder must be set before onStoreReady
 * runs, since its full name and account name are read there.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.MoveOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;

class ImapMoveMessageCommandGroup extends UidsGroupingImapCommandGroup implements MoveOperation {

    private MailBoxFolder targetFolder;
    /**
     * Created once and never reassigned, so the instance handed to the retrace command at queue
     * time is the same one the move results are merged into later.
     */
    private UidMatcher uidMatcher;
    /**
     * Stays empty until the retrace command returns a payload.
     */
    private String[] resultUids = new String[0];
    private Context context;

    public ImapMoveMessageCommandGroup(Context context, MailboxContext mailboxContext,
                                       MailBoxFolder targetFolder, String[] ids) {
        super(context, mailboxContext, ids);
        this.targetFolder = targetFolder;
        uidMatcher = new UidMatcher();
        this.context = context;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Each source folder key from getUidsByFolder becomes one move command carrying that
        // folder's UIDs.
        for (Map.Entry<String, List<Long>> entry : getUidsByFolder().entrySet()) {
            ImapMoveMessageCommand.Params params = new ImapMoveMessageCommand.Params(
                    toLongArray(entry.getValue()),
                    entry.getKey(),
                    targetFolder.getFullName()
            );
            addCommand(new ImapMoveMessageCommand(params, store));

        }
        ReferenceRepoFactory referenceRepoFactory =
                ReferenceTableStateKeeper.getInstance(context).getRepoFactory();
        // Queued after all move commands; the matcher it receives is still empty here and is
        // filled as the moves finish.
        RetraceImapMessagesUidsDbCmd.Params params = new RetraceImapMessagesUidsDbCmd.Params(uidMatcher,
                targetFolder.getAccountName(), getUidStrings());
        addCommand(new RetraceImapMessagesUidsDbCmd(context, params, referenceRepoFactory));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof ImapMoveMessageCommand) {
            CommandStatus status = (CommandStatus) result;
            if (status instanceof CommandStatus.OK) {
                // A non-OK move contributes no mappings.
                UidMatcher iterationMatcher = (UidMatcher) status.getData();
                uidMatcher.merge(iterationMatcher);
            }
        } else if (command instanceof RetraceImapMessagesUidsDbCmd) {
            // A response is taken as success only when it carries a payload.
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            if (response != null && response.getPayload() != null) {
                resultUids = (String[]) response.getPayload();
                setResult(new CommandStatus.OK<>());
            } else {
                setResult(new CommandStatus.ERROR<>());
            }
        }
        return result;
    }

    @Override
    public String[] getMailIds() {
        // Returns a copy, so callers can't alter the stored ids.
        return Arrays.copyOf(resultUids, resultUids.length);
    }

    /**
     * For subclasses whose target is resolved after construction; it must run before onStoreReady
     * reads the folder.
     */
    protected void setTargetFolder(MailBoxFolder targetFolder) {
        this.targetFolder = targetFolder;
    }
}
