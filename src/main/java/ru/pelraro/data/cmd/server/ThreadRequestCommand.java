/*
 * Loads one page of a thread through a request that handles IMAP activation. Params takes the
 * thread id, offset, limit and timestamp from LoadMailsParams; some of these reach the query only
 * through alias getters that rewrite them. parseResponse turns the body into MailMessage objects
 * plus the single MailThread. Result hands these to the loading code together with the answer's
 * last_modified value. Bad requests use the same ThreadDelegateUtil mapping as the thread POSTs,
 * inside an ImapActivationDelegate whose other handling is kept.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.JsonMessageParser;
import ru.pelraro.data.cmd.server.parser.ThreadParser;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One page of the messages of a thread, from api/v1/m/threads/thread. The answer is
 * {"status": 200, "body": {"thread": {..}, "messages": [..]}, "last_modified": ..}; a thread
 * the server does not know is reported as THREAD_NOT_EXIST.
 */
@UrlPath(paths = {"api", "v1", "m", "threads", "thread"})
@LogConfig(logLevel = Level.D, logTag = "ThreadRequestCommand")
public class ThreadRequestCommand extends RequestWithImapActivation<ThreadRequestCommand.Params, ThreadRequestCommand.Result> {

    private static final Log LOG = Log.getLog(ThreadRequestCommand.class);

    public ThreadRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new ImapActivationDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject jsonObject) {
                // A null answer or an absent body is passed on as null.
                JSONObject body = jsonObject != null ? jsonObject.optJSONObject("body") : null;
                return ThreadDelegateUtil.parseStatus(body);
            }
        };
    }

    @Override
    protected Object parseResponse(JSONObject root) throws PostExecuteException {
        try {
            JSONObject body = root.getJSONObject("body");
            // Thread and messages are parsed for the account's login. A missing thread, messages
            // array or last_modified throws JSONException.
            MailThread thread = new ThreadParser(getParams().getLogin()).parseThread(body.getJSONObject("thread"));
            JSONArray messages = body.getJSONArray("messages");
            // The parser gets the raw snippet limit field, not the getSnippetLimit alias, so a
            // limit of 0 reaches it as 0.
            JsonMessageParser parser = new JsonMessageParser(getParams().getLogin(), getParams().mSnippetLimit);
            List<MailMessage> items = new ArrayList<>(messages.length());
            // Messages keep the answer's order; one malformed message fails the whole page.
            for (int i = 0; i < messages.length(); i++) {
                items.add(parser.parseMessage(messages.getJSONObject(i)));
            }
            return new Result(items, Collections.singletonList(thread), root.getLong("last_modified"));
        } catch (JSONException e) {
            LOG.e(e.toString());
            // Logged, then wrapped, so the request ends in a post-execute failure.
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * A static constant whose value reaches the query only through
         * getRefreshMailBoxQueryValue.
         */
        @Param(method = HttpMethod.GET, name = "refresh_mailbox", isRequired = true, alias = "getRefreshMailBoxQueryValue")
        private static final int PARAM_VALUE_REFRESH_MAILBOX = 1;

        @Param(name = "id")
        private final String mThreadId;
        @Param(name = "offset")
        private final int mOffset;
        @Param(name = "limit")
        private final int mCount;
        @Param(name = "snippet_limit", isRequired = true, alias = "getSnippetLimit")
        final int mSnippetLimit;
        @Param(name = "last_modified", isRequired = true, alias = "getLastModified")
        private final long mLastModified;
        /**
         * Never sent itself: it only decides the refresh_mailbox value, and it takes no part in
         * equals or hashCode.
         */
        private final RequestInitiator mRequestInitiator;

        public Params(LoadMailsParams<String> arg, int snippetLimit, RequestInitiator requestInitiator) {
            super(MailboxContextUtil.getLogin(arg.getMailboxContext()), MailboxContextUtil.asFolderState(arg.getMailboxContext()));
            mThreadId = arg.getContainerId();
            mOffset = arg.getOffset();
            mCount = arg.getLimit();
            mSnippetLimit = snippetLimit;
            mLastModified = arg.getTimestamp();
            mRequestInitiator = requestInitiator;
        }

        public Integer getSnippetLimit() {
            // A limit of 0 becomes null; any other value passes through unchanged.
            return mSnippetLimit == 0 ? null : mSnippetLimit;
        }

        public Integer getRefreshMailBoxQueryValue() {
            // Yields 1 only for MANUAL; any other initiator, or null, yields null.
            return RequestInitiator.MANUAL.equals(mRequestInitiator) ? PARAM_VALUE_REFRESH_MAILBOX : null;
        }

        public long getLastModified() {
            // Only the first page carries the stored timestamp. Offset 0 with timestamp 5000 sends
            // 5000; offset 20 sends 1 whatever the timestamp.
            return mOffset == 0 ? mLastModified : 1;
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
            return mOffset == params.mOffset && mCount == params.mCount && mSnippetLimit == params.mSnippetLimit
                    && mLastModified == params.mLastModified
                    && (mThreadId != null ? mThreadId.equals(params.mThreadId) : params.mThreadId == null);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mThreadId != null ? mThreadId.hashCode() : 0);
            result = 31 * result + mOffset;
            result = 31 * result + mCount;
            result = 31 * result + mSnippetLimit;
            // Folds the long into an int by xoring its high and low 32 bits.
            result = 31 * result + (int) (mLastModified ^ (mLastModified >>> 32));
            return result;
        }
    }

    public static class Result implements RequestMailItemsResult<MailMessage, MailThread> {

        private final Collection<MailMessage> messages;
        private final Collection<MailThread> threads;
        private final long lastModified;

        public Result(Collection<MailMessage> messages, Collection<MailThread> threads, long lastModified) {
            this.messages = messages;
            this.threads = threads;
            this.lastModified = lastModified;
        }

        @Override
        public boolean hasMore() {
            // Always false, so this result itself never asks for another page.
            return false;
        }

        @Override
        public Collection<MailMessage> getItems() {
            return messages;
        }

        @Override
        public Collection<MailThread> getItemIds() {
            // From parseResponse this is a one-element list with the parsed thread.
            return threads;
        }

        /**
         * The last_modified stamp of the answer.
         */
        @Override
        public long getTotalCount() {
            return lastModified;
        }
    }
}
