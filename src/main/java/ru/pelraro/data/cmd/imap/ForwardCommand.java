/*
 * Forwards a message through a chain of callbacks on the credentials: download the attachments,
 * refresh the form, then send over SMTP. A final checked append stores the sent copy with the SEEN
 * flag, but only when shouldSaveSentMessage allows it.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.content.MailboxContext;

class ForwardCommand extends CallbackSendMessageCommandGroup {

    ForwardCommand(Context context, MailboxContext mailboxContext, long parentId, ImapSendParams params) {
        super(context, mailboxContext, parentId, params);

        // Both chains share the first three steps. The setting only decides whether the sent copy
        // is also appended to a folder.
        if (shouldSaveSentMessage(context, mailboxContext)) {
            registerCredentialsChain(createAttachmentsDownloadCallback())
                    .then(createRefreshFormCallback())
                    .then(createSmtpSendCallback())
                    .then(createCheckedAppendCallback(500000L, Flags.Flag.SEEN));
        } else {
            registerCredentialsChain(createAttachmentsDownloadCallback())
                    .then(createRefreshFormCallback())
                    .then(createSmtpSendCallback());
        }
    }
}
