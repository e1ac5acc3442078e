/*
 * Sends one authorized POST that empties a set of folders. Params takes the account login and
 * folder state from the mailbox context, plus the folder ids. The command sends them with the
 * TORNADO_MPOP authorization type. Every response that reaches post-processing maps to an empty
 * result, because nothing in the body is read.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONArray;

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
 * Clears the folders through api/v1/folders/clear; the folder ids are posted as the JSON array
 * "ids". On success the result is an EmptyResult.
 */
@UrlPath(paths = {"api", "v1", "folders", "clear"})
@LogConfig(logTag = "TornadoCleanFolder", logLevel = Level.I)
public class TornadoCleanFolder extends PostServerRequest<TornadoCleanFolder.Params, EmptyResult> {

    public TornadoCleanFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response body is not read; every response that gets this far yields the same fresh
        // EmptyResult.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Stored as the raw id array; the alias points at getIdsJson, which turns it into the JSON
         * string that goes out.
         */
        @Param(method = HttpMethod.POST, name = "ids", isRequired = true, alias = "getIdsJson")
        private final long[] mFolderIds;

        public Params(MailboxContext mailboxContext, long[] folderIds) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            // The array is assigned, not copied, so changing it after construction changes what is
            // posted and what equals and hashCode see.
            mFolderIds = folderIds;
        }

        public String getIdsJson() {
            // Each id is added as a string, not a number: ids {5, 12} give ["5","12"]; an empty
            // array gives [], and a null array throws at the loop.
            JSONArray ids = new JSONArray();
            for (long id : mFolderIds) {
                ids.put(String.valueOf(id));
            }
            return ids.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // The login and folder state compared by the superclass must match too, so the same
            // ids for two accounts are different params.
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // Compared by content, not identity, and order counts: {1, 2} and {2, 1} are not
            // equal.
            return Arrays.equals(mFolderIds, params.mFolderIds);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Mixes the array's content hash into the superclass hash, in step with equals.
            result = 31 * result + Arrays.hashCode(mFolderIds);
            return result;
        }
    }
}
