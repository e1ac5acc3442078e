/*
 * Sends one authorized POST that carries nothing beyond the login and folder state held in
 * ServerCommandEmailParams. Any answer that reaches onPostExecuteRequest counts as success and
 * becomes an EmptyResult, without the body being read.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Ends every other session of the user (other devices and browsers) through
 * api/v1/user/sessions/terminate.
 */
@UrlPath(paths = {"api", "v1", "user", "sessions", "terminate"})
public class TerminateSessionsCommand extends PostServerRequest<TerminateSessionsCommand.Params, EmptyResult> {

    public TerminateSessionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Nothing from the answer is read.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Has no fields of its own, so equality and hashing come wholly from the base class.
         */
        public Params(String login, FolderState folderState) {
            super(login, folderState);
        }
    }
}
