/*
 * Fetches search-word suggestions for a partially typed term from the legacy search endpoint,
 * authorized with the LEGACY_MPOP scheme. Params URL-encodes the term once, at construction. It
 * sends the term wrapped as a one-element JSON array beside fixed function and call-mode
 * parameters. After the request, parseSuggestions reads the JSON array reply and turns each
 * word/frequency pair into a SearchSuggestion. It fails the command on a reply containing "FAIL"
 * or on malformed JSON.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

@UrlPath(paths = {"cgi-bin", "gosearch_ajax"})
public class LegacyGetSuggestionsCommand extends GetServerRequest {

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The parsed GetSuggestionsCommandResult becomes the command's result; a parse failure
        // surfaces as PostExecuteException.
        return parseSuggestions(response);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    public static class Params extends ServerCommandBaseParams {

        /**
         * The alias matches the getSubWord getter, which returns the bracketed form rather than
         * the raw field.
         */
        @Param(method = HttpMethod.GET, name = "data", alias = "getSubWord", isRequired = true)
        private final String mSubWord;

        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "ajax_suggest";

        @Param(method = HttpMethod.GET, name = "x-emial")
        private static final String X_EMAIL = "mail";

        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);


        public Params(String name, String login, FolderState folderState) {
            super(login, folderState);
            // Starts empty, so if UTF-8 encoding is reported unsupported the field still gets a
            // defined value instead of null.
            String encoded = "";

            try {
                // URLEncoder.encode turns "a b" into "a+b", so the stored value is already
                // query-encoded; a null name throws NullPointerException here.
                encoded = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mSubWord = encoded;
        }

        public String getSubWord() {
            // For a stored "a+b" this yields ["a+b"], a JSON array literal with one string.
            return "[\"" + mSubWord + "\"]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Equality adds the encoded word to the superclass comparison, and hashCode mixes in
            // the same field, so equal Params hash alike.
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mSubWord != null ? !mSubWord.equals(params.mSubWord) : params.mSubWord != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mSubWord != null ? mSubWord.hashCode() : 0);
            return result;
        }

    }

    public LegacyGetSuggestionsCommand(Context context, Params params) {
        super(context, params);
    }

    protected GetSuggestionsCommandResult parseSuggestions(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        String responseText = response.getText();
        // Any reply containing FAIL anywhere, even inside a suggested word, skips parsing and ends
        // in the exception below.
        if (!responseText.contains("FAIL")) {
            List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
            try {
                final JSONArray text = new JSONArray(responseText);
                // The payload must be an object at index 2 of the outer array holding a "response"
                // array; a short array or a wrong type throws JSONException.
                final JSONObject finish = (JSONObject) text.get(2);
                JSONArray arr = finish.getJSONArray("response");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    SearchSuggestion suggestion = new SearchSuggestion();
                    suggestion.setText(item.getString("word"));
                    // Each item must have both "word" and "freq", with freq readable as an int, or
                    // the whole parse fails. An empty response array gives an empty result.
                    suggestion.setCount(item.getInt("freq"));
                    suggestions.add(suggestion);
                }
                return new GetSuggestionsCommandResult(suggestions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached on a FAIL reply and after any JSONException, so callers see one failure type for
        // both cases.
        throw new NetworkCommand.PostExecuteException();
    }
}
