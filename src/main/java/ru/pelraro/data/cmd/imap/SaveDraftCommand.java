/*
 * Saves an edited draft: it downloads attachments, refreshes the form, and appends as SEEN and
 * DRAFT to folder id 500001. A source-delete callback is then registered as a simple callback
 * after that chain.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.content.MailboxContext;

class SaveDraftCommand extends CallbackSendMessageCommandGroup {

	SaveDraftCommand(Context context, MailboxContext imapMailboxContext, long messageId, ImapSendParams params) {
		super(context, imapMailboxContext, messageId, params);
		registerCredentialsChain(createAttachmentsDownloadCallback())
				.then(createRefreshFormCallback())
				.then(createAppendCallback(500001L, Flags.Flag.SEEN, Flags.Flag.DRAFT))
				.registerSimpleCallback(createSourceDeleteCallback());
	}
}
