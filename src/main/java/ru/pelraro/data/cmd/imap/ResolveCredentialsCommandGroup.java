/*
 * Resolves credentials in two steps. First the provider is selected, then
 * ResolveCredentialsCommand runs with that provider. A failed selection ends the group with its
 * status, and the credentials command's status becomes the group's result.
 */
package ru.pelraro.data.cmd.imap;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.CallbackCommandGroup;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ResolveCredentialsCommandGroup
		extends CallbackCommandGroup {

	private final String login;
	private final CredentialsResolveDelegate delegate;

	public ResolveCredentialsCommandGroup(String login, CredentialsResolveDelegate delegate) {
		this.login = login;
		this.delegate = delegate;
		addCommand(new SelectImapProviderCmd(delegate, this.login));
	}

	@Override
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executor) throws JSONException {
		T status = super.onExecuteCommand(command, executor);
		if (command instanceof SelectImapProviderCmd) {
			if (status instanceof CommandStatus.OK) {
				// Assumes an OK status from SelectImapProviderCmd carries
				// SerializableProviderInfo.
				SerializableProviderInfo providerInfo = ((CommandStatus<SerializableProviderInfo>) status).getData();
				addCommand(new ResolveCredentialsCommand(login, delegate, providerInfo));
			} else {
				setResult(status);
			}
		} else if (command instanceof ResolveCredentialsCommand) {
			setResult(status);
		}
		return status;
	}
}
