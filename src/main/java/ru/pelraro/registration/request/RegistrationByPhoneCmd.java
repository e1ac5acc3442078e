/*
 * Runs phone registration as a command chain. It starts with RegConfirmCmd, and when that succeeds
 * it appends a CookieRequestCommand for the cookie URL in its result. Each result passes through
 * onExecuteCommand and is stored with setResult, so the last command run decides the group
 * outcome.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegistrationByPhoneCmd")
public class RegistrationByPhoneCmd extends CommandGroup {

	private static final Log LOG = Log.getLog(RegistrationByPhoneCmd.class);

	private final Context mContext;

	public RegistrationByPhoneCmd(Context context, AccountData accountData, String accountName) {
		mContext = context;
		addCommand(new RegConfirmCmd(mContext, accountData, accountName));
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
		T result = super.onExecuteCommand(command, selector);
		// Running out of retries becomes a field error list with an empty key, so it is shown as a
		// general SERVER_UNAVAILABLE error.
		if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
			result = (T) new CommandStatus.ERROR<List<ErrorValue>>(Collections.singletonList(
					new ErrorValue(ErrorStatus.SERVER_UNAVAILABLE, "")));
		} else if (result instanceof CommandStatus.OK && command instanceof RegConfirmCmd) {
			// The cast relies on a successful RegConfirmCmd carrying a
			// RegServerCookieRequest.Result.
			final RegServerCookieRequest.Result commandResult = ((CommandStatus.OK<RegServerCookieRequest.Result>) result).getData();
			addCommand(new CookieRequestCommand(mContext, commandResult.getCookieUrl()));
		}
		// This also runs for the confirm step's success; a later cookie command then replaces that
		// result.
		setResult(result);
		return result;
	}
}
