/*
 * Fetches an address-book listing from the legacy abjs endpoint, authorized with LEGACY_MPOP, and
 * returns its entries as PeopleSearchSuggestion objects. Params adds fixed query flags to the
 * session id. The custom delegate answers "OK" for every reply text instead of reading a status
 * from it. parseResults turns each element of the JSON array reply into a suggestion, and Result
 * wraps the list read-only.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;

@UrlPath(paths = {"cgi-bin", "abjs"})
public class LegacySearchPeopleCommand extends GetServerRequest {


    public static class Params extends ServerCommandBaseParams {
        @Param(method = HttpMethod.GET, name = "nojs")
        private static final String NO_JS = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "show_version")
        private static final String SHOW_VERSION = String.valueOf(0);

        /**
         * Sent as the "id" query parameter; it is also the only field equals and hashCode add to
         * the superclass ones.
         */
        @Param(method = HttpMethod.GET, name = "id")
        private final String mSessionId;

        public Params(String mSessionId, String login, FolderState folderState) {
            super(login, folderState);
            this.mSessionId = mSessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mSessionId != null ? !mSessionId.equals(params.mSessionId) : params.mSessionId != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }
    }

    public static class Result {
        private final List<PeopleSearchSuggestion> suggestions;

        public Result(List<PeopleSearchSuggestion> suggestions) {
            // unmodifiableList is a view, not a copy, so later changes to the passed list show
            // through, but callers cannot modify it via getSuggestions.
            this.suggestions = Collections.unmodifiableList(suggestions);
        }

        public List<PeopleSearchSuggestion> getSuggestions() {
            return suggestions;
        }
    }

    public LegacySearchPeopleCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected NetworkCommand.NetworkCommandBaseDelegate getCustomDelegate() {
        return createDelegate();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return parseResults(response);
    }

    // A reply that is not a JSON array yields an empty result instead of an error, so the returned
    // Result is never null.
    protected Result parseResults(NetworkCommand.Response response) {
        List<PeopleSearchSuggestion> suggestions = new ArrayList<PeopleSearchSuggestion>();
        try {
            JSONArray text = new JSONArray(response.getText());
            for (int i = 0; i < text.length(); i++) {
                // toString is applied to every element, so non-string entries become their JSON
                // text, e.g. a JSON null becomes the name "null".
                String person = text.get(i).toString();
                PeopleSearchSuggestion suggestion = new PeopleSearchSuggestion();
                if (person.contains("<") || person.contains(">")) {
                    suggestion.setEmail(person.substring(0, person.indexOf("<")).trim());
                    suggestion.setName(person.substring(person.indexOf("<") + 1, person.length() - 1).trim());
                } else {
                    // Entries without angle brackets are taken whole as the name, with an empty
                    // email.
                    suggestion.setName(person);
                    suggestion.setEmail("");
                }
                // An email part that reads exactly "null" is cleared to empty, so the suggestion
                // never keeps that literal as its email.
                if (suggestion.getEmail().equals("null")) {
                    suggestion.setEmail("");
                }
                suggestions.add(suggestion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Result(suggestions);
    }

    protected ServerCommandBase<Params, Result>.ServerCommandBaseDelegate createDelegate() {
        return new LegacyDelegate() {
            @Override
            protected String getResponseStatusImpl(String text) {
                // Because any text maps to "OK", this delegate never derives a failure status from
                // the body.
                return "OK";
            }
        };
    }
}
