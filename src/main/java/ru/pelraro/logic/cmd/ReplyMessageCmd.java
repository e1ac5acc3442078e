/*
 * Builds and sends a reply to an existing message in two chained steps. The constructor queues a
 * fetch of the original message's content. When that fetch succeeds with content, onExecuteCommand
 * fills the send parameters: reply type, the quoted HTML body after the given prefix, reply-to
 * recipients and a reply subject. It then queues the transport's send command. If the fetch fails
 * or yields no content, nothing is sent.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.mailbox.newmail.ReplyMailFragment;
import ru.pelraro.util.SubjectBuilder;

public class ReplyMessageCmd extends AuthorizedCommandImpl {

	/**
	 * Id of the message being answered; it is used both to fetch its content and as the
	 * sending-mode message id of the reply.
	 */
	private final String messageId;
	/**
	 * Text placed before the quoted reply body; it is joined before HTML conversion, so characters
	 * such as < or & in it are escaped by Html.toHtml.
	 */
	private final String prefix;

	public ReplyMessageCmd(Context context, MailboxContext opparams, String messageId, String prefix) {
		super(context, MailboxContextUtil.getLogin(opparams), MailboxContextUtil.asFolderState(opparams));
		this.messageId = messageId;
		this.prefix = prefix;
		GetMailMessageCmd.Params params = new GetMailMessageCmd.Params(messageId, getLogin());
		// The fetch is the only command queued at construction; the send is added later from
		// onExecuteCommand, so it runs only after the content has arrived.
		addCommand(new GetMailMessageCmd(context, opparams, params, RequestInitiator.MANUAL));
	}

	@Override
	@CheckForNull
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
		// The child runs first so its result can be inspected below; the response is returned
		// unchanged whatever this method adds.
		T response = super.onExecuteCommand(command, executorSelector);
		if (command instanceof GetMailMessageCmd) {
			GetMailMessageCmd cmd = (GetMailMessageCmd) command;
			if (cmd.isSuccessful()) {
				// A successful GetMailMessageCmd is expected to hold a CommandStatus.OK carrying
				// MailMessageContent; the data may still be null, which is checked next.
				MailMessageContent msgContent = ((CommandStatus.OK<MailMessageContent>) command.getResult()).getData();
				if (msgContent != null) {
					MailboxContext mailboxContext = cmd.getMailboxContext();
					String from = mailboxContext.getProfile().getLogin();
					SendMessagePersistParamsImpl persistParams = SendMessagePersistParamsImpl.createInstance();
					persistParams.setSendMessageType(SendMessageType.REPLY);
					persistParams.setSendMessageReason(SendMessageReason.NEW_MAIL);
					persistParams.setSendingModeMessageId(messageId);
					// The prefix and the built quote are joined as plain text and turned into HTML
					// in one pass.
					persistParams.setMessageBodyHtml(Html.toHtml(new SpannableString(prefix + ReplyMailFragment.buildReplyBody(context, msgContent, from))));
					persistParams.setTo(msgContent.getReplyTo());
					// Login is set to the account's own login, the same value as the sender.
					persistParams.setLogin(from);
					// The original subject becomes a reply subject; an empty original subject is
					// first replaced by the localized empty-subject string.
					persistParams.setSubject(new SubjectBuilder(msgContent.getSubject()).withEmptySubject(context.getString(com.my.mail.R.string.mailbox_mailmessage_empty_subject)).asReply().build());
					// Queuing the send command here makes it run within this same group, after the
					// fetch.
					addCommand(mailboxContext.getTransport().sendMessage(getContext(), mailboxContext, persistParams, null));
				}
			}
		}
		return response;
	}
}
