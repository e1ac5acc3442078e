/*
 * Deletes one or more filters. The ids given to Params are turned into a JSON array string by
 * getIdsJson, which the @Param alias names as the source of the posted "ids" value. A successful
 * answer is reduced to an EmptyResult.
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
 * Removes the filters whose ids are posted as the JSON array "ids", through
 * api/v1/filters/remove.
 */
@UrlPath(paths = {"api", "v1", "filters", "remove"})
@LogConfig(logLevel = Level.D, logTag = "DeleteFilter")
public class DeleteFilter extends PostServerRequest<DeleteFilter.Params, EmptyResult> {

    public DeleteFilter(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The alias points at getIdsJson, so "ids" is sent as JSON text and not as the raw String
         * array.
         */
        @Param(method = HttpMethod.POST, name = "ids", isRequired = true, alias = "getIdsJson")
        private final String[] mIds;

        public Params(MailboxContext mailboxContext, String... ids) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            // The varargs array is stored as passed and is not copied.
            mIds = ids;
        }

        public String getIdsJson() {
            // For example, ids "12" and "40" become ["12","40"], and a call with no ids gives [].
            return new JSONArray(Arrays.asList(mIds)).toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Arrays.equals compares element by element and in order, so the same ids in another
            // order make different Params; hashCode uses Arrays.hashCode to match.
            return Arrays.equals(mIds, ((Params) o).mIds);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + Arrays.hashCode(mIds);
            return result;
        }
    }
}
