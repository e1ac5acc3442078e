/*
 * Checks whether an attachment is already present locally. An AttachFileReceiver is built from the
 * context, the profile's login and the request params, and the command runs on the executor named
 * IMAP.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.logic.cmd.AttachFileReceiver;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

class CheckAttachReceivedCommand extends Command<AttachRequest.Params, AttachRequest.Result> {

    private final AttachFileReceiver receiver;

    public CheckAttachReceivedCommand(Context context, MailboxContext mailboxContext, AttachRequest.Params params) {
        super(params);
        this.receiver = new AttachFileReceiver(context, mailboxContext.getProfile().getLogin(), params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("IMAP");
    }

    @Override
    protected AttachRequest.Result onExecute(ExecutorSelector executorSelector) {
        return executeReceive(executorSelector);
    }

    /**
     * Returns a result wrapping the receiver's file only when the receiver has content that is not
     * marked corrupted; otherwise it returns null, and callers get no result object at all.
     */
    protected AttachRequest.Result executeReceive(ExecutorSelector executorSelector) {
        if (receiver.hasContent() && !receiver.isCorrupted()) {
            return new AttachRequest.Result(receiver.getFile());
        }
        return null;
    }
}
