/*
 * Chains a server read and a local write for one account. The constructor queues MailCheckRequest
 * with the login and folder state from the mailbox context. When that request finishes with an OK
 * status, onExecuteCommand queues UpdateMailCheckProfileCommand with the parsed flag. The request
 * parses the JSON reply into a Boolean, and any parse failure becomes a PostExecuteException.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.database.UpdateMailCheckProfileCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * Reads from the server whether the check of the incoming mail is turned off for the account (the
 * "mail_check_disabled" of its user data, the setting UserEditCommand changes) and copies it into
 * the local profile.
 */
public class MailCheckSettingsSyncCmd extends DependentStatusCmd<Object> {

    public MailCheckSettingsSyncCmd(Context context, MailboxContext mailboxContext) {
        // The login and folder state are read from the mailbox context twice, once for the base
        // command and once for the request params, so the command and its request carry the same
        // account.
        super(context, MailCheckRequest.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(new MailCheckRequest(context, new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext))));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        // The profile is changed only on an OK status; on failure it keeps its setting.
        if (cmd instanceof MailCheckRequest && ServerCommandBase.statusOK(result)) {
            // The cast expects the data to be the Boolean that onPostExecuteRequest returned; true
            // means the check is off.
            boolean checkDisabled = (Boolean) ((CommandStatus<?>) result).getData();
            addCommand(new UpdateMailCheckProfileCommand(getContext(), getLogin(), checkDisabled));
        }
        return result;
    }

    /**
     * The user data of api/v1/user: {"status": 200, "body": {.., "mail_check_disabled": bool}}; a
     * missing flag means the check is on.
     */
    @UrlPath(paths = {"api", "v1", "user"})
    static class MailCheckRequest extends GetServerRequest<ServerCommandEmailParams, Boolean> {

        MailCheckRequest(Context context, ServerCommandEmailParams params) {
            super(context, params);
        }

        @Override
        protected MailAuthorizationApiType getAuthorizationApiType() {
            return MailAuthorizationApiType.TORNADO_MPOP;
        }

        @Override
        protected Boolean onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
            try {
                // Both steps throw JSONException, either when the text is not a JSON object or
                // when it has no "body" object, and either case is rethrown as
                // PostExecuteException.
                JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
                // Example: a body of {} gives false, and {"mail_check_disabled": true} gives true.
                return JsonUtils.getBooleanOrDefault(body, "mail_check_disabled", false);
            } catch (JSONException e) {
                throw new NetworkCommand.PostExecuteException(e);
            }
        }
    }
}
