/*
 * Builds a reply draft command group: it resolves credentials, refreshes the form, and appends the
 * message, marked SEEN and DRAFT, to folder id 500001, which ProvidersParser pairs with "drafts".
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.mail.Flags;

import ru.pelraro.logic.content.MailboxContext;

class ReplyDraftCommand extends CallbackSendMessageCommandGroup {

	ReplyDraftCommand(Context context, MailboxContext imapMailboxContext,
					  long messageId, ImapSendParams params) {
		super(context, imapMailboxContext, messageId, params);
		registerCredentialsChain(createCredentialsFormCallback())
				.then(createAppendCallback(500001L, Flags.Flag.SEEN, Flags.Flag.DRAFT));
	}

}
