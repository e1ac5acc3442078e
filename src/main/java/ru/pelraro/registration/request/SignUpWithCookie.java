/*
 * Runs a registration check and, when it succeeds, a follow-up cookie request, both as one command
 * group. The constructor queues only the check. Each command's outcome passes through
 * onExecuteCommand, which may add the cookie request and then records the outcome as the group
 * result, so the group reports the status of the latest command run.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.util.Collections;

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

@LogConfig(logTag = "SignUpWithCookie", logLevel = Level.V)
public class SignUpWithCookie extends CommandGroup {

    private static final Log LOG = Log.getLog(SignUpWithCookie.class);

    /**
     * Kept so that the cookie request added after a successful check is built with the same
     * context.
     */
    private final Context mContext;

    public SignUpWithCookie(Context context, AccountData data, String cookie) {
        mContext = context;
        addCommand(new RegCheckCmd(context, data, cookie));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(final Command<?, T> command, final ExecutorSelector selector) throws JSONException {
        Object result = super.onExecuteCommand(command, selector);
        // A retry-limit failure becomes an ordinary error holding one SERVER_UNAVAILABLE entry
        // with an empty message, so callers see the same error shape as for other failures.
        if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            //noinspection unchecked
            result = new CommandStatus.ERROR<>(Collections.singletonList(new ErrorValue(ErrorStatus.SERVER_UNAVAILABLE, "")));
        } else if (result instanceof CommandStatus.OK && command instanceof RegCheckCmd) {
            RegServerCookieRequest.Result res = (RegServerCookieRequest.Result) ((CommandStatus.OK) result).getData();

            addCommand(new CookieRequestCommand(mContext, res.getCookieUrl()));
        }

        setResult(result);

        return (T) result;
    }
}
