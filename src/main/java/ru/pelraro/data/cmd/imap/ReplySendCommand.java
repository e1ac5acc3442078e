/*
 * Sends a reply by downloading attachments, refreshing the form, and sending over SMTP.
 * shouldSaveSentMessage picks one of two chains.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.content.MailboxContext;

class ReplySendCommand extends CallbackSendMessageCommandGroup {

	ReplySendCommand(Context context, MailboxContext imapMailboxContext,
					 long messageId, ImapSendParams params) {
		super(context, imapMailboxContext, messageId, params);
		// When saving, the sent message is appended as SEEN to folder id 500000, which
		// ProvidersParser pairs with "sentmail", before it is marked replied. Otherwise a separate
		// SMTP mark-replied step follows the send.
		if (shouldSaveSentMessage(context, imapMailboxContext)) {
			registerCredentialsChain(createAttachmentsDownloadCallback())
					.then(createRefreshFormCallback())
					.then(createSmtpSendCallback())
					.then(createCheckedAppendCallback(500000L, Flags.Flag.SEEN))
					.then(createMarkRepliedCallback());
		} else {
			registerCredentialsChain(createAttachmentsDownloadCallback())
					.then(createRefreshFormCallback())
					.then(createSmtpSendCallback())
					.then(createSmtpMarkRepliedCallback());
		}
	}

}
