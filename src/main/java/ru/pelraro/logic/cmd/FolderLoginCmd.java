/*
 * Logs in to a protected folder through the mailbox transport and, once the login reports OK, runs
 * DropLastModifiedCommand for that folder id. That drop must report a count of exactly one,
 * otherwise the whole command is marked as an error.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DropLastModifiedCommand;
import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;

public class FolderLoginCmd extends DependentStatusCmd {
	/**
	 * Folder login data; it supplies the folder id, while getLogin() is the account login.
	 */
	private final FolderLogin login;

	public FolderLoginCmd(Context context, MailboxContext mailbox, @NotNull FolderLogin login) {
		super(context, new Class[]{FolderLoginCommandImpl.class, FolderLoginCommandLegacyImpl.class},
				MailboxContextUtil.getLogin(mailbox), MailboxContextUtil.asFolderState(mailbox));
		this.login = login;
		// The transport decides which login command is built; both possible classes are listed in
		// the super call and matched below.
		addCommand(mailbox.getTransport().loginFolder(context, mailbox, login));
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
		final T result = super.onExecuteCommand(command, selector);
		if ((command instanceof FolderLoginCommandLegacyImpl || command instanceof FolderLoginCommandImpl) && ServerCommandBase.statusOK(result)) {
			final AccountAndIDParams param = new AccountAndIDParams<>(login.getFolderId(), getLogin());
			addCommand(new DropLastModifiedCommand(getContext(), param));
		} else if (command instanceof DropLastModifiedCommand) {
			final AsyncDbHandler.CommonResponse<Integer, ?> res = ((AsyncDbHandler.CommonResponse<Integer, ?>) result);
			// A count of 0 or of 2 both set ERROR; a null response leaves the result as it is.
			if (res != null && res.getCount() != 1) {
				setResult(new CommandStatus.ERROR<T>());
			}
		}
		return result;
	}
}
