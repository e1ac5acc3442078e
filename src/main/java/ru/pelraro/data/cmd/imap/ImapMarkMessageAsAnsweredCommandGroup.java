/*
 * Command group that, once its IMAP store is ready, queues one ImapMarkMessageAsAnsweredCommand
 * for the message id fixed at construction.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;

class ImapMarkMessageAsAnsweredCommandGroup extends ImapCommandGroup {

    private final ImapMessageId messageId;

    public ImapMarkMessageAsAnsweredCommandGroup(Context context, MailboxContext mailboxContext, ImapMessageId messageId) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.messageId = messageId;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Queued here rather than in the constructor because the command needs the connected
        // store.
        addCommand(new ImapMarkMessageAsAnsweredCommand(messageId, store));
    }
}
