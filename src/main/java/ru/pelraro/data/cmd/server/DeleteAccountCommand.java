/*
 * Posts the start of account removal with only the login and folder state of a mailbox context,
 * authorized through TORNADO_MPOP. The answer's "body" object becomes a TokenResult, which the
 * confirmation step needs.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Starts the removal of the account on api/v1/user/delete: the server sends a confirmation code
 * to the user's phone and answers {"body": {"token", "code_length", "wait"}} (a TokenResult).
 */
@UrlPath(paths = {"api", "v1", "user", "delete"})
public class DeleteAccountCommand extends PostServerRequest<DeleteAccountCommand.Params, TokenResult> {

    public DeleteAccountCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected TokenResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing "body" or text that is not JSON raises JSONException, which becomes a
            // PostExecuteException, so the command fails instead of returning a partial token.
            return TokenResult.fromBody(new JSONObject(response.getText()).getJSONObject("body"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The request has no fields of its own: the login and folder state both come from the
         * mailbox context.
         */
        public Params(MailboxContext mailboxContext) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        }
    }
}
