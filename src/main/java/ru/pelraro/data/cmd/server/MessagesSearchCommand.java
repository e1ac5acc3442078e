/*
 * Runs a paged message search and returns the found messages with a total count and the search
 * that produced them. Params carries the MailboxSearch as a complex object, plus offset, limit and
 * snippet limit. The transaction_category and snippet_limit values come from alias getters.
 * onPostExecuteRequest parses every entry of body.messages with JsonSearchMsgParser and wraps them
 * in a SearchResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.JsonSearchMsgParser;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SearchResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A page of the messages that match a search, from api/v1/messages/search. The search criteria
 * go as the same query parameters the old API search takes (q_query, q_from, q_to, q_subj,
 * q_flag, q_read, q_attach, q_folder and the dates), plus "transaction_category"; the answer is
 * {"status": 200, "body": {"messages": [..], "total": ..}}.
 */
@UrlPath(paths = {"api", "v1", "messages", "search"})
@LogConfig(logTag = "MessagesSearchCommand", logLevel = Level.I)
public class MessagesSearchCommand extends GetServerRequest<MessagesSearchCommand.Params, SearchResult> {

    private static final Log LOG = Log.getLog(MessagesSearchCommand.class);

    public MessagesSearchCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected SearchResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing "body" or "messages" throws JSONException, which is logged and rethrown as
            // PostExecuteException.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            JSONArray messagesArray = body.getJSONArray("messages");
            // The search asks for no snippet limit, so nothing is cut here either.
            JsonSearchMsgParser parser = new JsonSearchMsgParser(getParams().getLogin(), Integer.MAX_VALUE);
            List<MailMessage> messages = new ArrayList<>(messagesArray.length());
            for (int i = 0; i < messagesArray.length(); i++) {
                messages.add(parser.parseMessage(messagesArray.getJSONObject(i)));
            }
            // When the answer has no "total", the number of parsed messages is used instead, so a
            // page of 20 messages without a total gives 20. The search held in Params is returned
            // with the page.
            return new SearchResult(messages, body.optInt("total", messages.size()), getParams().mSearch);
        } catch (JSONException e) {
            LOG.e("Unable to parse search result", e);
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Typed COMPLEX_OBJECT and given no name, so the search object carries its own parameters.
         * It may be null, and equals, hashCode and getTransactionCategoryQueryValue all allow for
         * that.
         */
        @Param(method = HttpMethod.GET, type = Param.Type.COMPLEX_OBJECT)
        final MailboxSearch mSearch;

        /**
         * The constant itself is null. The annotation names getTransactionCategoryQueryValue as
         * its alias, and that method takes the value from the search.
         */
        @Param(method = HttpMethod.GET, name = "transaction_category", isRequired = true, alias = "getTransactionCategoryQueryValue")
        private static final String TRANSACTION_CATEGORY = null;

        @Param(method = HttpMethod.GET, name = "limit")
        private final int mLimit;

        @Param(method = HttpMethod.GET, name = "offset")
        private final int mOffset;

        @Param(method = HttpMethod.GET, name = "snippet_limit", isRequired = true, alias = "getSnippetLimitQueryValue")
        private final int mSnippetLimit;

        /**
         * In the order the transports pass them: the mails loaded so far, the page size, the snippet limit.
         */
        public Params(MailboxContext mailboxContext, MailboxSearch search, int offset, int limit, int snippetLimit) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mSearch = search;
            mLimit = limit;
            mOffset = offset;
            mSnippetLimit = snippetLimit;
        }

        /**
         * Null when there is no search; otherwise whatever the search returns, which may also be
         * null.
         */
        public String getTransactionCategoryQueryValue() {
            return mSearch != null ? mSearch.getTransactionCategoryQueryValue() : null;
        }

        /**
         * A limit of 0 or less is not sent.
         */
        public Integer getSnippetLimitQueryValue() {
            // For example, 200 gives 200, while 0 and -1 both give null.
            return mSnippetLimit > 0 ? mSnippetLimit : null;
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
            // All four values count, so the same search at a different offset is a different
            // request.
            return mLimit == params.mLimit && mOffset == params.mOffset && mSnippetLimit == params.mSnippetLimit
                    && (mSearch != null ? mSearch.equals(params.mSearch) : params.mSearch == null);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mSearch != null ? mSearch.hashCode() : 0);
            result = 31 * result + mLimit;
            result = 31 * result + mOffset;
            result = 31 * result + mSnippetLimit;
            return result;
        }
    }
}
