/*
 * Runs secret-based registration: CheckCaptchaCmd first, then, on its success, a
 * CookieRequestCommand for the cookie URL it returns. A retry-limit failure becomes a
 * SERVER_UNAVAILABLE error. The captcha success is never stored as the group result. The cookie
 * command's success is stored as a typed AuthorizeResult, and any other outcome is stored as it
 * is.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.auth.request.AuthorizeResult;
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

@LogConfig(logLevel = Level.V, logTag = "SecretRegistrationCmd")
public class SecretRegistrationCmd extends CommandGroup {

	private static final Log LOG = Log.getLog(SecretRegistrationCmd.class);

	private final Context mContext;

	public SecretRegistrationCmd(AccountData accountData, Context context) {
		mContext = context;
		addCommand(new CheckCaptchaCmd(mContext, accountData));
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
		T result = super.onExecuteCommand(command, selector);
		if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
			result = (T) new CommandStatus.ERROR<List<ErrorValue>>(Collections.singletonList(
					new ErrorValue(ErrorStatus.SERVER_UNAVAILABLE, "")));
			setResult(result);
		} else if (result instanceof CommandStatus.OK && command instanceof CheckCaptchaCmd) {
			final RegServerCookieRequest.Result commandResult = ((CommandStatus.OK<RegServerCookieRequest.Result>) result).getData();
			addCommand(new CookieRequestCommand(mContext, commandResult.getCookieUrl()));
		} else if (command instanceof CookieRequestCommand && result instanceof CommandStatus.OK) {
			final AuthorizeResult commandResult = ((CommandStatus.OK<AuthorizeResult>) result).getData();
			// Rewrapped so the stored status is typed as AuthorizeResult; the returned result is
			// still the original object.
			setResult(new CommandStatus.OK<AuthorizeResult>(commandResult));
		} else {
			// Failures of either command, and any result not matched above, become the group
			// result unchanged.
			setResult(result);
		}
		return result;
	}
}
