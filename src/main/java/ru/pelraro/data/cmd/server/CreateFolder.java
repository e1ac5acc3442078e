/*
 * Posts the name of a new folder and treats any successful answer as done, returning an
 * EmptyResult without reading the body. Params adds the name, as the POST field "name", to the
 * login and folder state the caller passes. Equal names for the same login and folder state give
 * equal params.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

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
 * Creates a folder named "name" through api/v1/folders/add; the folder itself comes with the next
 * folder list.
 */
@UrlPath(paths = {"api", "v1", "folders", "add"})
@LogConfig(logLevel = Level.D, logTag = "CreateFolder")
public class CreateFolder extends PostServerRequest<CreateFolder.Params, EmptyResult> {

    public CreateFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The answer body is not parsed.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "name")
        private final String mName;

        /**
         * Login and folder state are passed in directly rather than taken from a MailboxContext.
         */
        public Params(String name, String login, FolderState folderState) {
            super(login, folderState);
            mName = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Null-safe name comparison, after the base params are found equal.
            return mName != null ? mName.equals(params.mName) : params.mName == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Combines the base hash with the name's hash, using 0 for a null name.
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            return result;
        }
    }
}
