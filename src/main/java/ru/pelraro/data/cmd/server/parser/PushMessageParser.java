/*
 * Converts a new-mail push payload into a MailMessage. It copies ids, sender, timestamp, thread
 * and category, and fills the fields the push does not supply with fixed values.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import java.util.Date;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.util.Limits;
import ru.pelraro.util.push.NewMailPush;

public class PushMessageParser extends SingleMessageParser<NewMailPush> {

	public PushMessageParser(Context context) {
		// The first limit from Limits becomes the truncation length: snippets are cut to it and
		// subjects to half of it.
		super(Limits.getInstance(context).getFirstLimit());
	}

	public MailMessage toMailMessage(NewMailPush pushMessage) {
		final MailMessage msg = new MailMessage();
		msg.setId(pushMessage.getMessageId());
		addServerMeta(msg);
		msg.setFolderId(pushMessage.getFolderId());
		msg.setAccountName(pushMessage.getProfileId());
		msg.setDate(new Date(pushMessage.getTimestamp()));
		msg.setFrom(pushMessage.getSender());
		// No recipients are taken from the push, so the recipient field is set to an empty string;
		// priority and read state below are likewise fixed.
		msg.setTo("");
		msg.setSubject(truncateHalf(pushMessage.getSubject()));
		msg.setSnippet(truncateToLimit(pushMessage.getSnippet()));
		msg.setPriority(MailPriority.NORMAL);
		msg.setHasAttaches(pushMessage.hasAttachments());
		msg.setUnread(true);
		msg.setMailThreadId(pushMessage.getThreadId());
		msg.setTransactionCategory(pushMessage.getMailCategory());

		return msg;
	}

	private static void addServerMeta(MailMessage message) {
		// The id is appended to the metadata text, so this call must come after setId.
		message.setMetaData("{from PushMessageParser}," + "server_id = " + message.getId());
	}
}
