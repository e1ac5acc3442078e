/*
 * Posts one request that sets or clears a read or flag mark on a whole folder up to a timestamp,
 * and ignores the answer body. Callers build Params through markSyncOperation, which takes the
 * login and folder state from a MailboxContext. The MarkSyncOperation is turned into the "mark"
 * and "action" strings at construction. The four annotated fields are the POST form fields, and
 * success is judged by the base request alone, since the response is not parsed.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Sets or unsets a mark on every message of a folder that is not newer than the given stamp,
 * through api/v1/folders/messages/mark: "folder", "mark" (unread, flagged), "action" (set, unset) and
 * "last_modified".
 */
@UrlPath(paths = {"api", "v1", "folders", "messages", "mark"})
@LogConfig(logLevel = Level.D, logTag = "MarkAllMessageCommand")
public class MarkAllMessageCommand extends PostServerRequest<MarkAllMessageCommand.Params, EmptyResult> {

    public MarkAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // Any response that reaches here counts as success; the body is not read, so nothing the
    // server answers changes local state through this command.
    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;
        @Param(method = HttpMethod.POST, name = "last_modified")
        private final long mMarkTime;
        @Param(method = HttpMethod.POST, name = "mark")
        private final String mMark;
        @Param(method = HttpMethod.POST, name = "action")
        private final String mAction;

        /**
         * Private, so markSyncOperation is the only way in. The operation is resolved to its two
         * strings once, here, so equals and hashCode compare the values that are sent rather than
         * the operation object.
         */
        private Params(String login, FolderState folderState, long folderId, long markTime, MarkSyncOperation operation) {
            super(login, folderState);
            mFolderId = folderId;
            mMarkTime = markTime;
            mMark = operation.getMark();
            mAction = operation.getAction();
        }

        public static Params markSyncOperation(MailboxContext mailboxContext, long folderId, long markTime, MarkSyncOperation operation) {
            return new Params(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext),
                    folderId, markTime, operation);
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
            return mFolderId == params.mFolderId && mMarkTime == params.mMarkTime
                    && mMark.equals(params.mMark) && mAction.equals(params.mAction);
        }

        @Override
        public int hashCode() {
            // Each long is folded the way Long.hashCode does it, high 32 bits XOR low 32 bits; for
            // a folder id of 5 the high half is zero, so the folded term is 5.
            int result = super.hashCode();
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + (int) (mMarkTime ^ (mMarkTime >>> 32));
            result = 31 * result + mMark.hashCode();
            result = 31 * result + mAction.hashCode();
            return result;
        }
    }
}
