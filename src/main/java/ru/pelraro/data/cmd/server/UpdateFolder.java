/*
 * A POST command that returns an empty result on success, so only a failure carries information. A
 * 400 answer goes to the onBadRequest override of a TornadoDelegate. That override tests the JSON
 * with isFolderNotExists and turns the not_exists case into ERROR_FOLDER_NOT_EXIST, using the
 * folder id from the params. Any other 400 gets the delegate's default handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Renames the folder "id" to "name" through api/v1/folders/edit. A folder the server no longer
 * has is reported by a 400 {"body": {"folder": {"error": "not_exists"}}} and ends with
 * ERROR_FOLDER_NOT_EXIST.
 */
@UrlPath(paths = {"api", "v1", "folders", "edit"})
@LogConfig(logLevel = Level.D, logTag = "UpdateFolder")
public class UpdateFolder extends PostServerRequest<UpdateFolder.Params, EmptyResult> {

    public UpdateFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        // An anonymous subclass, so only onBadRequest changes and every other kind of answer keeps
        // TornadoDelegate's handling.
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                if (isFolderNotExists(json)) {
                    // The status names the folder that was asked for, taken from the params rather
                    // than from the answer.
                    return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(getParams().mFolderId);
                }
                return super.onBadRequest(json);
            }
        };
    }

    // A missing level at any step gives false: a null json, no "body" object, no "folder" object,
    // or no "error" (optString then returns ""). Example: {"body": {"folder": {"error":
    // "not_exists"}}} gives true, while {"body": {"error": "not_exists"}} gives false.
    static boolean isFolderNotExists(JSONObject json) {
        JSONObject body = json != null ? json.optJSONObject("body") : null;
        JSONObject folder = body != null ? body.optJSONObject("folder") : null;
        return folder != null && "not_exists".equals(folder.optString("error"));
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The success body is not read.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "id")
        final long mFolderId;
        @Param(method = HttpMethod.POST, name = "name")
        private final String mName;

        public Params(long folderId, String name, String login, FolderState folderState) {
            super(login, folderState);
            mFolderId = folderId;
            mName = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Compares the id and the name on top of the parent's fields; a null name equals only
            // another null name.
            if (mFolderId != params.mFolderId) return false;
            return mName != null ? mName.equals(params.mName) : params.mName == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int by xoring its high and low halves, as Long.hashCode
            // does; for example, id 5 contributes 5.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            return result;
        }
    }
}
