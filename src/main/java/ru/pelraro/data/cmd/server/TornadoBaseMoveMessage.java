/*
 * Shared base for POSTs over a list of message ids. Subclasses add the path. Params holds the ids
 * alongside the login and folder state, and the ids are sent as one JSON string through the
 * getIdsJson alias. Any answer that reaches onPostExecuteRequest is reduced to an EmptyResult.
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
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Base of the api/v1 requests that act on a set of messages: the ids are posted as the JSON array
 * "ids"; a successful answer carries nothing to read.
 */
public abstract class TornadoBaseMoveMessage<P extends TornadoBaseMoveMessage.Params> extends PostServerRequest<P, EmptyResult> {

    public TornadoBaseMoveMessage(Context context, P params) {
        super(context, params);
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "ids", isRequired = true, alias = "getIdsJson")
        private final String[] mIds;

        /**
         * Varargs: calling with no ids gives an empty array, which posts [].
         */
        public Params(MailboxContext mailboxContext, String... ids) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mIds = ids;
        }

        public String[] getIds() {
            return mIds;
        }

        public String getIdsJson() {
            // Ids m1 and m2 give ["m1","m2"], in the order passed.
            return new JSONArray(Arrays.asList(mIds)).toString();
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
            // Compares the ids element by element, in order, because an array's own equals
            // compares identity.
            return Arrays.equals(mIds, params.mIds);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Arrays.hashCode keeps the hash consistent with the element-wise equals.
            result = 31 * result + Arrays.hashCode(mIds);
            return result;
        }
    }
}
