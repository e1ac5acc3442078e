/*
 * Fetches people suggestions from the address-book endpoint over the tornado API and turns the
 * reply's "body" array into a Result of PeopleSearchSuggestion items. getCustomDelegate takes its
 * delegate from the overridable createTornadoDelegate, and onPostExecuteRequest passes the
 * response to parseSuggestions. Parsing never lets a JSONException escape; the suggestions read
 * before a failure are kept.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;

@UrlPath(paths = {"api", "v1", "ab", "fast"})
public class SearchPeopleCommand extends GetServerRequest {

	public SearchPeopleCommand(Context context, ServerCommandEmailParams params) {
		super(context, params);
	}

	@Override
	protected NetworkCommand.NetworkCommandBaseDelegate getCustomDelegate() {
		return createTornadoDelegate();
	}

	@Override
	protected MailAuthorizationApiType getAuthorizationApiType() {
		return MailAuthorizationApiType.TORNADO_MPOP;
	}

	@Override
	protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
		return parseSuggestions(response);
	}

	protected Result parseSuggestions(NetworkCommand.Response response) {
		List<PeopleSearchSuggestion> resultSuggestions = new ArrayList<>();
		try {
			String s = response.getText();
			JSONObject dataJSON = new JSONObject(s);
			JSONArray suggestsJSON = dataJSON.getJSONArray("body");
			for (int i = 0; i < suggestsJSON.length(); i++) {
				PeopleSearchSuggestion suggest = new PeopleSearchSuggestion();
				JSONArray userJSON = suggestsJSON.getJSONArray(i);
				String mail = userJSON.getString(0);
				String name = userJSON.getJSONArray(1).getString(0);
				suggest.setEmail(mail);
				suggest.setName(name);
				// getString can return the text "null" for a JSON null, so that text is stored as
				// an empty email.
				if (suggest.getEmail().equals("null")) {
					suggest.setEmail("");
				}
				resultSuggestions.add(suggest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new Result(resultSuggestions);
	}

	// Subclasses can override this to supply another delegate.
	protected ServerCommandBase<ServerCommandEmailParams, Result>.ServerCommandBaseDelegate createTornadoDelegate() {
		return new ServerCommandBase.TornadoDelegate();
	}

	public static class Result {

		private final List<PeopleSearchSuggestion> suggestions;

		public Result(List<PeopleSearchSuggestion> suggestions) {
			// Callers get a read-only view, but it is backed by the passed list, so changes made
			// through that list would still show through.
			this.suggestions = Collections.unmodifiableList(suggestions);
		}

		public List<PeopleSearchSuggestion> getSuggestions() {
			return suggestions;
		}
	}

}
