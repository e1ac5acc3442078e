/*
 * Builds a GET search request and turns its nested JSON array reply into a SearchResult of parsed
 * mail messages. The nested Params type supplies the query values through its @Param fields, and
 * the command reads the login and the search from those Params once, when it is built. After the
 * request runs, onPostExecuteRequest hands the response to parseSearchResult. That method walks
 * the nested arrays and passes each message array to JsonArrayMessageParser. A JSON error is
 * logged and rethrown as a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.data.cmd.server.parser.JsonArrayMessageParser;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SearchResult;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@Deprecated
@UrlPath(
		paths = {"cgi-bin", "gosearch"}
)
@LogConfig(
		logTag = "SearchMailsRequestCommand",
		logLevel = Level.I
)
public class SearchMailsRequestCommand extends GetServerRequest {

	private static final Log log = Log.getLog(SearchMailsRequestCommand.class);

	// These initializers run after the superclass constructor returns, so they read whatever
	// getParams() holds by then; the cast needs the params to be this class's Params.
	private final String login = ((Params) getParams()).getLogin();
	private final MailboxSearch search = ((Params) getParams()).getSearch();

	@NonNull
	@Override
	protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
		return parseSearchResult(response);
	}

	public SearchMailsRequestCommand(Context context, Params params) {
		// Delegates with a null HostProvider; what null means is decided by the superclass.
		this(context, params, null);
    }

    // Package-private, so code in this package can pass a specific HostProvider.
    SearchMailsRequestCommand(Context context, Params params, HostProvider hostProvider) {
        super(context, params, hostProvider);
	}

	@Override
	protected MailAuthorizationApiType getAuthorizationApiType() {
		return MailAuthorizationApiType.LEGACY_MPOP;
	}

	// The reply must be a JSON array whose element 2 is an array holding the total count at index
	// 1 and the message arrays at index 2. For example, [a, b, [c, 42, [[...], [...]]]] yields
	// totalCount 42 with two messages.
	@NonNull
	protected SearchResult parseSearchResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
		try {
			JSONArray data = new JSONArray(response.getText());
			JSONArray receivedMessagesArray = data.getJSONArray(2);
			// The total comes from the reply rather than from the number of messages parsed, so it
			// can differ from messages.size().
			int totalCount = receivedMessagesArray.getInt(1);
			JSONArray messagesArray = receivedMessagesArray.getJSONArray(2);
			int length = messagesArray.length();
			List<MailMessage> messages = new ArrayList<MailMessage>(length);
            // The parser gets the raw snippet limit, including 0, unlike the query value, which
            // sends 0 as null.
            JsonArrayMessageParser msgParser = new JsonArrayMessageParser(login, ((Params) getParams()).mSnippetLimit);

			for (int i = 0; i < length; i++) {
				JSONArray msgArray = messagesArray.getJSONArray(i);
				final MailMessage mailMessage = msgParser.parseMessage(msgArray);
				messages.add(mailMessage);
			}
			// The search is taken from the field read at construction, not from the reply.
			return new SearchResult(messages, totalCount, search);
		} catch (JSONException e) {
			// Any missing index or wrongly typed element ends up here; wrapping it makes the
			// command fail in post-execution instead of returning a partial list.
			log.e("whtf??", e);
			throw new NetworkCommand.PostExecuteException(e);
		}
	}

	public static class Params extends ServerCommandBaseParams {

		/**
		 * These annotated constants are the same for every Params instance.
		 */
		@Param(method = HttpMethod.GET, name = "json")
		private static final String PARAM_VALUE_JSON = "Y";

		@Param(method = HttpMethod.GET, name = "mobile")
		private static final int PARAM_VALUE_MOBILE = 1;

		@Param(method = HttpMethod.GET, name = "count")
		private final Integer mCount;

		@Param(method = HttpMethod.GET, name = "page")
		private final Integer mPage;

        /**
         * The alias names getSnippetLimitQueryValue, which maps a limit of 0 to null.
         */
        @Param(method = HttpMethod.GET, name = "snippet_limit", alias = "getSnippetLimitQueryValue", isRequired = true)
        private final Integer mSnippetLimit;

		@Param(method = HttpMethod.GET, type = Param.Type.COMPLEX_OBJECT)
		private final MailboxSearch mSearch;

		/**
		 * The int arguments are boxed into Integer fields, so the fields are non-null for
		 * instances made here; equals and hashCode rely on that when they unbox or call equals.
		 */
		public Params(int page, int count, int snippetLimit, MailboxSearch searchParams, String login, FolderState state) {
			super(login, state);
			mCount = count;
			mPage = page;
			mSnippetLimit = snippetLimit;
			mSearch = searchParams;
		}

		public int getCount() {
			return mCount;
		}

		public int getPage() {
			return mPage;
		}

        public Integer getSnippetLimitQueryValue() {
            // For example, 0 gives null and 150 gives 150.
            return mSnippetLimit == 0 ? null : mSnippetLimit;
        }

        public Integer getSnippetLimit() {
            return mSnippetLimit;
        }

		public MailboxSearch getSearch() {
			return mSearch;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;

			final Params params = (Params) o;

			// Count, page and snippet limit compare by value; the search may be null and is
			// compared null-safely below.
			if (!mCount.equals(params.mCount)) return false;
			if (!mPage.equals(params.mPage)) return false;
            if (!mSnippetLimit.equals(params.mSnippetLimit)) return false;
			return !(mSearch != null ? !mSearch.equals(params.mSearch) : params.mSearch != null);

		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			// Mixes the same fields that equals compares, so equal Params produce equal hashes.
			result = 31 * result + mCount;
			result = 31 * result + mPage;
			result = 31 * result + mSnippetLimit;
			result = 31 * result + (mSearch != null ? mSearch.hashCode() : 0);
			return result;
		}
	}
}
