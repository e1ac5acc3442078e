/*
 * Runs an HTTPS login command built from the login, password and device id, and inspects each
 * command result the parent returns. When that result is a successful login, the TSA cookie it
 * carries is handed to MailSecondStepFragment for the later second authorization step. Other
 * commands and non-OK statuses are returned unchanged.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.text.TextUtils;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.auth.webview.MailSecondStepFragment;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HostProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "HttpsAuthorizeLoginRequest")
public class HttpsAuthorizeLoginRequest extends AuthorizeRequest<HttpsAuthorizeLoginCommand> {
    private final static Log log = Log.getLog(HttpsAuthorizeLoginRequest.class);

    public HttpsAuthorizeLoginRequest(Context context, HostProvider hostProvider, String login, String password, String deviceId) {
        super(context, new HttpsAuthorizeLoginCommand(context, new HttpsAuthorizeLoginCommand.Params(login, password, deviceId), hostProvider));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T status = super.onExecuteCommand(command, executorSelector);
        // Both checks are needed because the parent may run other commands; the unchecked cast
        // below assumes an OK status from this command always carries a TsaCookieResult.
        if ((command instanceof HttpsAuthorizeLoginCommand)
                && (status instanceof CommandStatus.OK)) {
            final HttpsAuthorizeLoginCommand.TsaCookieResult result = ((CommandStatus.OK<HttpsAuthorizeLoginCommand.TsaCookieResult>) status).getData();
            final String tsaCookie = result.getCookie();
            // A null or empty cookie skips setTsaCookie, so nothing is stored for that login.
            if (!TextUtils.isEmpty(tsaCookie)) {
                MailSecondStepFragment.setTsaCookie(getContext(), tsaCookie);
            }
        }
        return status;
    }
}
