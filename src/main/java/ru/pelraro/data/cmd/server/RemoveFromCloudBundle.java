/*
 * Sends one request per file to drop it from a cloud bundle and returns an EmptyResult, ignoring
 * the answer. Params takes the login and folder state from the mailbox context, and the file and
 * bundle ids as given. Equality covers the base params and both ids.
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

/**
 * Removes a file from a cloud bundle, through api/v1/cloud/bundle/remove: the file is named by its
 * id ("id"), the bundle by its id ("bundle"). The answer's body is not read.
 */
@UrlPath(paths = {"api", "v1", "cloud", "bundle", "remove"})
public class RemoveFromCloudBundle extends PostServerRequest<RemoveFromCloudBundle.Params, EmptyResult> {

    public RemoveFromCloudBundle(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response is not looked at, so any answer that gets this far is reported as success.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "id")
        private final String mFileId;
        @Param(method = HttpMethod.POST, name = "bundle")
        private final String mBundleId;

        public Params(MailboxContext mailboxContext, String fileId, String bundleId) {
            // The login and folder state come from the mailbox context passed in; the ids are
            // stored as given.
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mFileId = fileId;
            mBundleId = bundleId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Both ids are compared null-aware: null matches only null, and the bundle id is
            // checked only when the file ids already match.
            if (mFileId != null ? !mFileId.equals(params.mFileId) : params.mFileId != null) return false;
            return mBundleId != null ? mBundleId.equals(params.mBundleId) : params.mBundleId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // The ids are hashed in the same order equals compares them, and a null id contributes
            // 0.
            result = 31 * result + (mFileId != null ? mFileId.hashCode() : 0);
            result = 31 * result + (mBundleId != null ? mBundleId.hashCode() : 0);
            return result;
        }
    }
}
