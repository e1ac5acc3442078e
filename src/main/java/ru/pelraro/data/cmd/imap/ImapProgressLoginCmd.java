/*
 * Chains a credentials lookup into an IMAP login and maps the outcome to a status key. After each
 * sub-command runs, a successful ResolveCredentialsCommand appends an ImapLoginCommand built from
 * the resolved credentials and the shared delegate, and a failed one ends the chain with the
 * invalid-credentials error. The login's outcome becomes ok, invalid credentials on NO_AUTH, or a
 * generic error.
 */
package ru.pelraro.data.cmd.imap;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.auth.request.ProgressLoginCmd;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;

public class ImapProgressLoginCmd extends ProgressLoginCmd {

	private final CredentialsResolveDelegate credentialsDelegate;

	public ImapProgressLoginCmd(CredentialsResolveDelegate credentialsDelegate, Command<?, ?>... commands) {
		super(commands);
		this.credentialsDelegate = credentialsDelegate;
	}

	@Override
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
		T result = super.onExecuteCommand(command, executorSelector);
		if (command instanceof ResolveCredentialsCommand) {
			if (result instanceof CommandStatus.OK) {
				// The credentials come from the command's own stored status, not from result, and
				// the cast expects that status's data to be ImapCredentials.
				addCommand(new ImapLoginCommand((ImapCredentials) ((CommandStatus<?>) ((ResolveCredentialsCommand) command).getResult()).getData(), credentialsDelegate));
			} else {
				setResult(new CommandStatus.ERROR("check_result_invalid_credentials"));
			}
		} else if (command instanceof ImapLoginCommand) {
			if (result instanceof CommandStatus.OK) {
				setResult(new CommandStatus.OK("check_result_ok"));
			} else if (result instanceof NetworkCommandStatus.NO_AUTH) {
				setResult(new CommandStatus.ERROR("check_result_invalid_credentials"));
			} else {
				setResult(new CommandStatus.ERROR("check_result_error"));
			}
		}
		return result;
	}

}
