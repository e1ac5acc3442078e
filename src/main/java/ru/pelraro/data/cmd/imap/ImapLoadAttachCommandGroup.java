/*
 * Delivers one attachment of a message. CheckAttachReceivedCommand is placed at the front of the
 * queue, so it runs before the provider lookup and login that the parent group queued. If it
 * returns a Result without an error, the group ends with OK and drops the login chain. Otherwise,
 * once the store is ready, ImapLoadAttachCommand is queued with the progress listener, and its
 * status becomes the group's result.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryVirtual;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapLoadAttachCommandGroup extends ImapCommandGroup {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final ProgressListener<AttachRequest.ProgressData> progressListener;
    private final Params params;

    public ImapLoadAttachCommandGroup(Context context, MailboxContext mailboxContext,
                                      String from, String msgId, Attach attach,
                                      ProgressListener<AttachRequest.ProgressData> progressListener) {
        super(context, MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.progressListener = progressListener;
        this.params = new Params(from, msgId, attach.getFullName(), new MailAttacheEntryVirtual(attach));
        // Placed at the front so it runs before the SelectImapProviderCmd that the parent
        // constructor has already added.
        addCommandAtFront(new CheckAttachReceivedCommand(context, mailboxContext, params));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        Object result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof CheckAttachReceivedCommand) {
            // Any other result, or a Result that carries an error, falls through, and the
            // provider, credential and login commands run as usual.
            if (result instanceof AttachRequest.Result) {
                if (((AttachRequest.Result) result).getError() == null) {
                    // The Result is wrapped in OK. removeAllCommands drops the remaining login
                    // chain, so no IMAP connection is made.
                    setResult(new CommandStatus.OK<>(result));
                    removeAllCommands();
                }
            }
        } else if (command instanceof ImapLoadAttachCommand) {
            // The download's status is copied as it is. An ERROR has also been through abort in
            // the parent, and that status takes precedence in onExecute.
            setResult(result);
        }
        return (T) result;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // The download command gets its own Params built from the group's from, msgId and
        // attachment entry. It takes the file name from the entry's full name.
        ImapLoadAttachCommand cmd = new ImapLoadAttachCommand(
                context,
                new ImapLoadAttachCommand.Params(params.getFrom(), params.getMsgId(), params.getMailAttachEntry()),
                store,
                mailboxContext.getProfile().getLogin()
        );
        // The listener is attached before the command is queued, so every progress event,
        // including the one for a cached file, reaches it.
        cmd.addObserver(progressListener);
        addCommand(cmd);
    }

    public AttachRequest.Params getAttachParams() {
        return params;
    }

    /**
     * Exposes from, msgId, file name and the virtual attachment entry as AttachRequest.Params, for
     * getAttachParams and for CheckAttachReceivedCommand.
     */
    private static class Params implements AttachRequest.Params {

        private final String from;
        private final String msgId;
        private final String fileName;
        private final MailAttacheEntry attach;

        @Override
        public AttachInformation getAttach() {
            return getMailAttachEntry();
        }

        private Params(String from, String msgId, String fileName, MailAttacheEntry attach) {
            this.from = from;
            this.msgId = msgId;
            this.fileName = fileName;
            this.attach = attach;
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public String getMsgId() {
            return msgId;
        }

        @Override
        public String getFileName() {
            return fileName;
        }

        public MailAttacheEntry getMailAttachEntry() {
            return attach;
        }
    }
}
