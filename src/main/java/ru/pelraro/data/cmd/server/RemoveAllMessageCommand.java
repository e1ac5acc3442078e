/*
 * Sends a single request that removes messages for good and returns an EmptyResult without reading
 * the answer. The login and folder state come from the mailbox context. The time limit is optional
 * and is added with withRemoveTime.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Removes for good every message of the trash that is not newer than "last_modified", through
 * api/v1/folders/messages/remove (emptying the trash into the permanent trash).
 */
@UrlPath(paths = {"api", "v1", "folders", "messages", "remove"})
@LogConfig(logLevel = Level.D, logTag = "RemoveAllMessageCommand")
public class RemoveAllMessageCommand extends PostServerRequest<RemoveAllMessageCommand.Params, EmptyResult> {

    public RemoveAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The body is not parsed; reaching this point counts as success.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "last_modified")
        private Long mRemoveTime;

        public Params(MailboxContext mailboxContext) {
            // The login and folder state both come from the same mailbox context, so the request
            // always targets that mailbox's account.
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        }

        /**
         * Returns the same Params so it can be chained right after the constructor.
         */
        public Params withRemoveTime(long removeTime) {
            mRemoveTime = removeTime;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // Besides the base params, only the time is compared; a null time equals only another
            // null.
            return mRemoveTime != null ? mRemoveTime.equals(params.mRemoveTime) : params.mRemoveTime == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mRemoveTime != null ? mRemoveTime.hashCode() : 0);
            return result;
        }
    }
}
