/*
 * Chains the steps for sending a new message: download attachments, refresh the form, send over
 * SMTP, then delete the source draft. Each step is linked with then, so it follows the one before
 * it.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.content.MailboxContext;

class SendNewMessageCommand extends CallbackSendMessageCommandGroup {
    SendNewMessageCommand(final Context context, MailboxContext mailboxContext, long messageSize, ImapSendParams params) {
        super(context, mailboxContext, messageSize, params);
        // When a sent copy is kept, a checked append with the SEEN flag (limit argument 500000L)
        // runs after the SMTP send and before the source is deleted.
        if (shouldSaveSentMessage(context, mailboxContext)) {
            registerCredentialsChain(createAttachmentsDownloadCallback())
                    .then(createRefreshFormCallback())
                    .then(createSmtpSendCallback())
                    .then(createCheckedAppendCallback(500000L, Flags.Flag.SEEN))
                    .registerSimpleCallback(createSourceDeleteCallback());
        } else {
            registerCredentialsChain(createAttachmentsDownloadCallback())
                    .then(createRefreshFormCallback())
                    .then(createSmtpSendCallback())
                    .registerSimpleCallback(createSmtpSourceDeleteCallback()); // delete the source draft without saving to Sent
        }
    }
}
