/*
 * Sends the partly typed query as a GET parameter and turns the answer's array into
 * SearchSuggestion objects, keeping the server's order. The suggestions are returned inside
 * GetSuggestionsCommandResult, the result type shared by the suggestion requests. A response whose
 * "body" is not an array, or an item without a "word", fails the command with a
 * PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

/**
 * Search words for a partly typed query from api/v1/messages/search/suggests: the answer's "body"
 * is a list of {"word": .., "freq": ..}.
 */
@UrlPath(paths = {"api", "v1", "messages", "search", "suggests"})
public class GetSuggestionsCommand extends GetServerRequest<GetSuggestionsCommand.Params, GetSuggestionsCommandResult> {

    public GetSuggestionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Authorizes with the api/v1 session.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected GetSuggestionsCommandResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // Here "body" is itself the array, unlike the other commands, where it is an object
            // wrapping a named field.
            JSONArray body = new JSONObject(response.getText()).getJSONArray("body");
            List<SearchSuggestion> suggestions = new ArrayList<>(body.length());
            for (int i = 0; i < body.length(); i++) {
                JSONObject item = body.getJSONObject(i);
                SearchSuggestion suggestion = new SearchSuggestion();
                // "word" is required, so one item without it fails the whole response. "freq" is
                // optional and gives 0 when it is missing or is not a number.
                suggestion.setText(item.getString("word"));
                suggestion.setCount(item.optInt("freq"));
                suggestions.add(suggestion);
            }
            return new GetSuggestionsCommandResult(suggestions);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Sent as the "query" GET parameter. It is also part of equals and hashCode, so the same
         * text on the same account makes an equal request.
         */
        @Param(method = HttpMethod.GET, name = "query")
        private final String mQuery;

        public Params(MailboxContext mailboxContext, String query) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mQuery = query;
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
            // Compares null-safely, so two Params with a null query are equal when the superclass
            // fields match.
            return mQuery != null ? mQuery.equals(params.mQuery) : params.mQuery == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mQuery != null ? mQuery.hashCode() : 0);
            return result;
        }
    }
}
