/*
 * Fetches a search session hash with a GET to cgi-bin/abjs, authorized as legacy MPOP, and returns
 * the AbjsHash string from the JSON reply. The request runs through a legacy delegate whose status
 * check reports OK for any body. onPostExecuteRequest then hands the response to parseResponse,
 * which turns malformed JSON or a missing key into a PostExecuteException. Params adds the fixed
 * now and nojs values to the login and folder state taken from the mailbox context.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;

@UrlPath(paths = {"cgi-bin", "abjs"})
public class GetSearchSessionIdCommand extends GetServerRequest<GetSearchSessionIdCommand.Params, GetSearchSessionIdCommand.Result>{

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return createLegacyDelegate();
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        return parseResponse(response);
    }

    public GetSearchSessionIdCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    protected Result parseResponse(Response response) throws PostExecuteException {
        try {
            // getString throws JSONException when AbjsHash is absent, so a reply of {} fails here
            // instead of producing a null hash.
            JSONObject jsonObject = new JSONObject(response.getText());
            String abjsHash = jsonObject.getString("AbjsHash");
            return new Result(abjsHash);
        } catch (JSONException e) {
            // The JSONException is passed as the cause, so the parse error stays attached to the
            // failure.
            throw new PostExecuteException("bad json ?", e);
        }
    }

    protected ServerCommandBase<Params, Result>.ServerCommandBaseDelegate createLegacyDelegate() {
        return new LegacyDelegate() {
            // The response carries no status field, so every response is treated as successful
            @Override
            protected String getResponseStatusImpl(String text) {
                return "OK";
            }
        };
    }

    public static class Params extends ServerCommandBaseParams {

        @Param(method = HttpMethod.GET, name = "now")
        private final static String NOW = "TIMESTAMP";

        @Param(method = HttpMethod.GET, name = "nojs")
        private final static String NO_JS = String.valueOf(1);

        public Params(MailboxContext mailboxContext) {
            // Login and folder state both come from the same mailbox context.
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        }
    }

    public static class Result {

        private final String abjsHash;

        public Result(String abjsHash) {
            this.abjsHash = abjsHash;
        }

        public String getAbjsHash() {
            return abjsHash;
        }
    }
}
