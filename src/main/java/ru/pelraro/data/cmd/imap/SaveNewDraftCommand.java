/*
 * Saves a new draft: it downloads attachments, refreshes the form, and appends as SEEN and DRAFT
 * to folder id 500001. Unlike SaveDraftCommand, it registers no source-delete step.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.content.MailboxContext;

class SaveNewDraftCommand extends CallbackSendMessageCommandGroup {

	SaveNewDraftCommand(Context context, MailboxContext imapMailboxContext, long messageId, ImapSendParams params) {
		super(context, imapMailboxContext, messageId, params);
		registerCredentialsChain(createAttachmentsDownloadCallback())
				.then(createRefreshFormCallback())
				.then(createAppendCallback(500001L, Flags.Flag.SEEN, Flags.Flag.DRAFT));
	}
}
