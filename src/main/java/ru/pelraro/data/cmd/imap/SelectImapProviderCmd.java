/*
 * Looks up stored provider settings for a mailbox address on the "IPC" executor. The mailbox
 * string becomes the command's params. It is wrapped as an Android account of a fixed type and
 * handed to the credentials delegate. A found provider comes back as an OK status carrying it;
 * otherwise the IMAP_NOT_FOUND error subtype is returned.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SelectImapProviderCmd extends Command<String, SerializableProviderInfo> {

	private final CredentialsResolveDelegate credentialsDelegate;

	public SelectImapProviderCmd(CredentialsResolveDelegate credentialsDelegate, String mailbox) {
		super(mailbox);
		this.credentialsDelegate = credentialsDelegate;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getExecutor("IPC");
	}

	@Nullable
	@Override
	protected Object onExecute(ExecutorSelector selector) {
		return resolveProvider(selector);
	}

	@Nullable
	protected CommandStatus<SerializableProviderInfo> resolveProvider(ExecutorSelector selector) {
		// The account name is the mailbox passed to the constructor; the type is always
		// "com.my.mail".
		Account account = new Account(getParams(), "com.my.mail");
		SerializableProviderInfo info = credentialsDelegate.findProviderInfo(account);

		if (info != null) {
			return new CommandStatus.OK<>(info);
		}
		return new IMAP_NOT_FOUND();
	}

	/**
	 * A dedicated ERROR subclass lets callers tell "no provider" apart from other errors by its
	 * type.
	 */
	public static class IMAP_NOT_FOUND extends CommandStatus.ERROR<SerializableProviderInfo> {
	}
}
