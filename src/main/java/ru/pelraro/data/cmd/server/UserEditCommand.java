/*
 * All the varying part lives in the params. The abstract Params takes the login and folder state
 * from the mailbox context, and each subclass adds the query fields for its setting. The command
 * returns the same empty result for every setting.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Changes a setting of the user on api/v1/user/edit; which setting, and its value, the params
 * subclass says with its own query parameters. A successful answer carries nothing to read.
 */
@UrlPath(paths = {"api", "v1", "user", "edit"})
@LogConfig(logLevel = Level.D, logTag = "UserEditCommand")
public class UserEditCommand extends GetServerRequest<UserEditCommand.Params, EmptyResult> {

    public UserEditCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The answer body is not read.
        return new EmptyResult();
    }

    public abstract static class Params extends ServerCommandEmailParams {

        /**
         * Protected, so only subclasses that add a setting's fields can be created.
         */
        protected Params(MailboxContext mailboxContext) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        }
    }
}
