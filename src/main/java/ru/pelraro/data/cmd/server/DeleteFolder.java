/*
 * Deletes a folder by id through the Tornado API. A custom delegate inspects 400 answers: when
 * UpdateFolder.isFolderNotExists recognises the JSON, the command ends with
 * ERROR_FOLDER_NOT_EXIST, which carries the folder id from Params. Every other failure keeps the
 * standard Tornado handling, and success is an EmptyResult.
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
 * Removes the folder "id" through api/v1/folders/remove. A folder the server no longer has ends
 * with ERROR_FOLDER_NOT_EXIST, as for UpdateFolder.
 */
@UrlPath(paths = {"api", "v1", "folders", "remove"})
@LogConfig(logLevel = Level.D, logTag = "DeleteFolder")
public class DeleteFolder extends PostServerRequest<DeleteFolder.Params, EmptyResult> {

    public DeleteFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        // An anonymous TornadoDelegate, so that only the handling of a 400 answer changes.
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                // This check is shared with UpdateFolder, so both commands recognise a missing
                // folder from the same 400 body.
                if (UpdateFolder.isFolderNotExists(json)) {
                    return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(getParams().mFolderId);
                }
                return super.onBadRequest(json);
            }
        };
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "id")
        final long mFolderId;

        public Params(long folderId, String login, FolderState folderState) {
            super(login, folderState);
            mFolderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // The ids are compared by value once the inherited login and folder state checks pass.
            return mFolderId == ((Params) o).mFolderId;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // The high 32 bits are XORed into the low 32 bits, so ids that differ only above bit
            // 31 still hash apart. For example, id 1 hashes to 1, while 4294967297 (2^32 + 1)
            // gives 1 ^ 1 = 0.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            return result;
        }
    }
}
