/*
 * Delivers one message's content, from the local database when possible and otherwise from the
 * server. SelectMailContent reads the stored content. Found content is returned directly, or first
 * passed to FormatHtmlBodyCmd when formatted HTML is needed but missing. An empty read with no
 * exception asks the transport to load the message. Server content becomes the result and is
 * inserted, after which a further SelectMailContent runs through the same handling. A NO_BODY
 * answer is retried once, NO_MSG clears the notification and deletes the local message, and other
 * failures set ERROR and add a SendLogsCommand.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteMessageCommand;
import ru.pelraro.data.cmd.database.FormatHtmlBodyCmd;
import ru.pelraro.data.cmd.database.InsertMailContentCommand;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SendLogsCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

@LogConfig(logLevel = Level.V, logTag = "GetMailMessageCmd")//NON-NLS
public class GetMailMessageCmd extends AuthorizedCommandImpl {
	private static final Log log = Log.getLog(GetMailMessageCmd.class);
	private final String login;

	private final RequestInitiator requestInitiator;
	private final List<SelectMailContent.ContentType> contentTypes;
	private final String messageId;
	private final MailboxContext mailboxContext;
	/**
	 * Content loaded from the server, handed to the re-select that follows a successful insert.
	 */
	private MailMessageContent content;
	/**
	 * Number of server retries made after a NO_BODY answer; capped at one.
	 */
	private int retryCount;
	/**
	 * The transport's load command, matched by identity since its class depends on the transport.
	 */
	private Command<?, ?> contentCommand;

	public GetMailMessageCmd(Context context, MailboxContext mailbox, Params params, RequestInitiator initiator) {
		super(context, MailboxContextUtil.getLogin(mailbox), MailboxContextUtil.asFolderState(mailbox));
		this.retryCount = 0;

		mailboxContext = mailbox;
		login = params.getLogin();
		messageId = params.getMessageId();
		requestInitiator = initiator;
		// A fixed-size list view over a copy of the requested types, used for the contains and
		// isEmpty checks.
		contentTypes = Arrays.asList(params.getContentTypes());
		addCommand(new SelectMailContent(context, new SelectMailContent.Params(login, messageId, params.getContentTypes())));
	}

	public MailboxContext getMailboxContext() {
		return mailboxContext;
	}

	@CheckForNull
	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executor) throws JSONException {
		T result = super.onExecuteCommand(command, executor);

		if (command instanceof FormatHtmlBodyCmd) {
			// The formatter's own status becomes the result even when the step returned null,
			// since this check comes before the null check.
			setResult(command.getResult());
			return result;
		}

		// SendLogsCommand is excluded so that a null result from sending logs does not add yet
		// another log step.
		if (result == null && !(command instanceof SendLogsCommand)) {
			setResult(new MailCommandStatus.EMPTY_RESULT_ERROR());
			sendErrorLogs(getResult());
			return null;
		}

		if (command instanceof SelectMailContent) {
			AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response = (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) result;
			handleSelectedContent(response);
		} else if (command == contentCommand) {
			handleCommandResult(command, result);
		} else if (command instanceof InsertMailContentCommand) {
			AsyncDbHandler.CommonResponse<MailMessage, String> response = (AsyncDbHandler.CommonResponse<MailMessage, String>) result;
			handleInsertResult(response);
		}
		return result;
	}

	private void handleSelectedContent(AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response) {
		MailMessageContent content = response.getItem();
		log.d("handleSelectMailContent isEmpty=" + (content != null));
		if (content != null) {
			final boolean isFormatHtmlLoaded = !TextUtils.isEmpty(content.getFormattedBodyHtml());
			final boolean isNeedToFormatHtml = contentTypes.contains(SelectMailContent.ContentType.FORMATTED_HTML)
					|| contentTypes.isEmpty();
			if (!isFormatHtmlLoaded && isNeedToFormatHtml) {
				addCommand(new FormatHtmlBodyCmd(getContext(), content, messageId));
			} else {
				setResult(new CommandStatus.OK<>(content));
			}
		} else if (!response.hasException() && response.getCount() == 0) {

			// Only an exception-free read with zero rows goes to the server; a read that raised an
			// exception leaves the result untouched.
			requestContent();
		}
	}

	private void requestContent() {
		contentCommand = mailboxContext.getTransport().loadMessage(context, mailboxContext, login, requestInitiator);
		addCommand(contentCommand);
	}

	private <T> void handleCommandResult(Command<?, T> serverCommand, T result) {
		if (ServerCommandBase.statusOK(result)) {
			handleContentLoaded((CommandStatus.OK<MailMessageContent>) result);
		} else if (result instanceof MailCommandStatus.NO_BODY && retryCount < 1) {
			retryRequest();
		} else if (serverCommand.getResult() instanceof MailCommandStatus.NO_MSG) {

			// Reads the command's own stored result rather than the passed one to detect NO_MSG.
			handleNoMessage(serverCommand);
		} else {
			setResult(new CommandStatus.ERROR<T>());
			sendErrorLogs(getResult());
		}
	}

	private void sendErrorLogs(final Object errorResult) {
		// The report carries a fixed tag and title, plus a description of the failing status
		// joined with the app logs.
		addCommand(new SendLogsCommand(getContext(), new SendLogsCommand.Params("cannot_load_message_content", "Not loaded message",
				Descriptions.join(Descriptions.of(errorResult), Descriptions.appLogs(getContext()))))
		);
	}

	private void handleInsertResult(AsyncDbHandler.CommonResponse<MailMessage, String> response) {
		if (response.hasException()) {
			setResult(new CommandStatus.ERROR<>());
			sendErrorLogs(getResult());
		} else {
			// This re-select's result passes through handleSelectedContent again, with the server
			// content passed along.
			addCommand(new SelectMailContent(context, new SelectMailContent.Params(login, getLogin()), content));
			// Marks success without data; the re-select that follows may replace it.
			setResult(new CommandStatus.OK<>());
		}
	}

	private void handleContentLoaded(CommandStatus.OK<MailMessageContent> result) {
		content = result.getData();
		// The loaded status becomes the result at once, before the insert finishes; a failed
		// insert replaces it with ERROR.
		setResult(result);
		addCommand(new InsertMailContentCommand(context, new InsertMailContentCommand.Params(result.getData())));
	}

	private void retryRequest() {
		retryCount++;
		requestContent();
	}

	private <T> void handleNoMessage(Command<?, T> serverCommand) {
		MailCommandStatus.NO_MSG result = (MailCommandStatus.NO_MSG) serverCommand.getResult();
		// The NO_MSG status carries an id/value parameter, and the notification builder and the
		// delete command are both built from its two parts.
		AccountAndIDParams<String> params = (AccountAndIDParams<String>) result.getData();
		ClearNotificationParams.Builder cnParamsBuilder = new ClearNotificationParams.Builder(params.getId()).setMessageIds(params.getValue());
		NotificationHandler.from(getContext()).clearNotification(cnParamsBuilder.build());
		// Deletes the local message after its notification is cleared, using the repository
		// factory from ReferenceTableStateKeeper.
		addCommand(new DeleteMessageCommand(context, new AccountAndIDParams<>(params.getValue(), params.getId()),
				ReferenceTableStateKeeper.getInstance(getContext()).getRepoFactory()));
	}


	public static class Params {
		private final String messageId;
		private final String login;
		private final SelectMailContent.ContentType[] contentTypes;

		public Params(String login, String messageId, SelectMailContent.ContentType... contentTypes) {
			this.login = login;
			this.messageId = messageId;
			this.contentTypes = contentTypes;
		}

		public String getMessageId() {
			return messageId;
		}

		public String getLogin() {
			return login;
		}

		public SelectMailContent.ContentType[] getContentTypes() {
			// Returns a copy, so callers cannot change the stored types; the constructor keeps the
			// passed array itself.
			return Arrays.copyOf(contentTypes, contentTypes.length);
		}

		/**
		 * Value equality over all three fields, with the type arrays compared element by element;
		 * hashCode uses the same fields, so equal params hash alike.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Params params = (Params) o;

			if (messageId != null ? !messageId.equals(params.messageId) : params.messageId != null) return false;
			if (login != null ? !login.equals(params.login) : params.login != null) return false;
			return Arrays.equals(contentTypes, params.contentTypes);

		}

		@Override
		public int hashCode() {
			int result = messageId != null ? messageId.hashCode() : 0;
			result = 31 * result + (login != null ? login.hashCode() : 0);
			result = 31 * result + Arrays.hashCode(contentTypes);
			return result;
		}
	}
}
