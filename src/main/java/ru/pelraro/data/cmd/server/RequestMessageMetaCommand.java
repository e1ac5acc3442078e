/*
 * Fetches one message's current meta with an MPOP-authorized GET. Params adds the message id as
 * the GET parameter "id" on top of the login and folder state taken from the mailbox context.
 * onPostExecuteRequest returns the meta array written back out as a string.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * The current meta of a message (its payments meta, as in the "meta" of the message JSON) from
 * api/v1/messages/meta: {"status": 200, "body": {"meta": [..]}}. The result is the meta array as
 * JSON text; a message without meta gives "[]".
 */
@UrlPath(paths = {"api", "v1", "messages", "meta"})
public class RequestMessageMetaCommand extends GetServerRequest<RequestMessageMetaCommand.Params, String> {

    public RequestMessageMetaCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // toString gives compact JSON text that the caller can store or parse again; an absent
            // key yields the literal "[]", so callers never get null. A "meta" that is present but
            // not an array throws JSONException and fails the command.
            return body.has("meta") ? body.getJSONArray("meta").toString() : "[]";
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Two params are equal only when the base email params and the message id both match, so
    // requests for different messages are kept apart.
    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String mMessageId;

        public Params(MailboxContext mailboxContext, String messageId) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mMessageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Two null ids count as equal.
            return mMessageId != null ? mMessageId.equals(params.mMessageId) : params.mMessageId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Mixes the base hash with the id's hash using the usual multiplier 31, so it agrees
            // with equals.
            result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
            return result;
        }
    }
}
