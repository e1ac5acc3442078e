/*
 * Logs into IMAP for the mailbox through the chain inherited from ImapCommandGroup. Once the store
 * is ready, it loads the given message's content with ImapLoadMessageContentCommand and makes that
 * command's result the group's result.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

class ImapLoadContentCommandGroup extends ImapCommandGroup {

    private final MailMessage message;

    public ImapLoadContentCommandGroup(Context context, MailboxContext mailboxContext,
                                       MailMessage message) {
        super(context, MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        this.message = message;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Queued only once a store exists, so the content load runs after the provider, credential
        // and login steps.
        addCommand(new ImapLoadMessageContentCommand(
                getContext(),
                store,
                new ImapLoadMessageContentCommand.Params(message)
        ));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        Object result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof ImapLoadMessageContentCommand) {
            // The result is copied whatever it is. An ERROR has also gone through abort in the
            // parent, and that status takes precedence in onExecute.
            setResult(result);
        }
        return (T) result;
    }
}
