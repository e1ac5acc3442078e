/*
 * Sends a thread-status request for one mail folder and turns the JSON reply into mail threads,
 * mailbox folders and a last-modified timestamp. Params is built from LoadMailsParams, and its
 * annotated fields and getters supply the query values. A custom delegate maps folder errors in a
 * bad-request reply to specific statuses. parseResponse goes through parseResult, which rejects a
 * reply whose folder list fails SurelyFoldersChecker before it builds a Result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MailboxFolderParser;
import ru.pelraro.data.cmd.server.parser.ThreadParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.FolderMatcherImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The request path is made from these segments in order.
 */
@UrlPath(paths = {"api", "v1", "m", "threads", "status"})
@LogConfig(logLevel = Level.D, logTag = "ThreadStatusRequest")
public class ThreadStatusCommand extends RequestWithImapActivation<ThreadStatusCommand.Params, ThreadStatusCommand.Result> {

    private static final Log LOG = Log.getLog(ThreadStatusCommand.class);

    public ThreadStatusCommand(Context context, Params params) {
        // Passes a null HostProvider to the three-argument constructor.
        this(context, params, null);
    }

    public ThreadStatusCommand(Context context, Params params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    protected ServerCommandBase<Params, Result>.ServerCommandBaseDelegate createCustomDelegate() {
        // Each call builds a new delegate; it reads the folder id from getParams() only when an
        // error is handled.
        return new ImapActivationDelegate() {

            @Override
            public CommandStatus<?> onBadRequest(JSONObject jsonObject) {
                // A null body, or a JSONException such as a folder object with no "error" string,
                // ends at the BAD_REQUEST(null) below.
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("folder")) {
                            JSONObject folderObj = jsonObject.getJSONObject("folder");
                            String error = folderObj.getString("error");

                            // The folder id in this status comes from the request params, not from
                            // the reply.
                            if (error.equals("not_exists")) {
                                return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(getParams().mFolderId);
                            }
                            if (error.equals("not_open")) {
                                // getLong throws JSONException when "value" is absent, so that
                                // case also falls through to BAD_REQUEST(null).
                                Long accessTime = folderObj.getLong("value");
                                return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(accessTime);
                            }
                        }
                        // Reached when "folder" is missing or carries an unrecognised error; the
                        // full JSON is kept in the status.
                        return new NetworkCommandStatus.BAD_REQUEST<>(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return new NetworkCommandStatus.BAD_REQUEST<>(null);
            }
        };
    }

    @Override
    protected Object parseResponse(JSONObject response) throws PostExecuteException {
        return parseResult(response);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return createCustomDelegate();
    }

    protected Result parseResult(JSONObject root) throws PostExecuteException {
        LOG.d("Threads status response: " + root.toString());

        try {
            // "threads" and "folders" are read from "body", but "last_modified" is read from the
            // root object; any missing key becomes a PostExecuteException.
            JSONObject body = root.getJSONObject("body");
            JSONArray threads = body.getJSONArray("threads");
            JSONArray folders = body.getJSONArray("folders");

            // Both parsers are given the request login, so parsed items are tied to the account
            // that asked for them.
            List<MailThread> items = new ThreadParser(getParams().getLogin()).parseArray(threads);
            List<MailBoxFolder> folderList = new MailboxFolderParser(new FolderMatcherImpl(getContext()), getParams()
                    .getLogin()).parseArray(folders);

            SurelyFoldersChecker folderChecker = new SurelyFoldersChecker(folderList);

            // A folder list that fails the check aborts parsing, and no Result is returned even
            // when the threads parsed.
            if (!folderChecker.isAllPresent()) {
                LOG.e(folderChecker.getErrorMessage());
                throw new PostExecuteException(folderChecker.getErrorMessage());
            }
            long modifyTime = root.getLong("last_modified");
            return new Result(items, folderList, modifyTime);
        } catch (JSONException e) {
            LOG.e(e.toString());
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * A static constant read through its alias getter, so it is only sent for a manual
         * refresh.
         */
        @Param(method = HttpMethod.GET, name = "refresh_mailbox", isRequired = true, alias = "getRefreshMailBoxQueryValue")
        private static final int PARAM_VALUE_REFRESH_MAILBOX = 1;

        @Param(name = "folder")
        final long mFolderId;
        @Param(name = "offset")
        private final int mOffset;
        @Param(name = "limit")
        private final int mCount;
        /**
         * The alias strings on these fields match the getters below, which can change the value
         * that is sent.
         */
        @Param(name = "snippet_limit", isRequired = true, alias = "getSnippetLimit")
        private final Integer mSnippetLimit;
        @Param(name = "last_modified", isRequired = true, alias = "getLastModified")
        private final long mLastModified;
        /**
         * Not a request parameter and not part of equals or hashCode; it only decides the
         * refresh_mailbox value.
         */
        private final RequestInitiator mRequestInitiator;

        public Params(LoadMailsParams<Long> arg, int snippetLimit) {
            this(arg, snippetLimit, null);
        }

        public Params(LoadMailsParams<Long> arg, int snippetLimit, RequestInitiator requestInitiator) {
            super(MailboxContextUtil.getLogin(arg.getMailboxContext()), MailboxContextUtil.asFolderState(arg.getMailboxContext()));
            mLastModified = arg.getTimestamp();
            mFolderId = arg.getContainerId();
            mOffset = arg.getOffset();
            mCount = arg.getLimit();
            mSnippetLimit = snippetLimit;

            mRequestInitiator = requestInitiator;
        }

        public Integer getSnippetLimit() {
            // A snippet limit of 0 becomes null; any other value is returned unchanged.
            return mSnippetLimit == 0 ? null : mSnippetLimit;
        }

        public Integer getRefreshMailBoxQueryValue() {
            // Returns 1 only for RequestInitiator.MANUAL; any other initiator, including null,
            // gives null.
            return RequestInitiator.MANUAL.equals(mRequestInitiator) ? PARAM_VALUE_REFRESH_MAILBOX : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Params params = (Params) o;

            if (!super.equals(o))
                return false;

            if (mFolderId != params.mFolderId)
                return false;
            if (mOffset != params.mOffset)
                return false;
            if (mCount != params.mCount)
                return false;
            if (mLastModified != params.mLastModified)
                return false;
            // Compares snippet limits by value, treating two nulls as equal.
            return !(mSnippetLimit != null ? !mSnippetLimit.equals(params.mSnippetLimit) : params.mSnippetLimit != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int by XOR-ing its high and low halves, so ids that
            // differ only in the high bits still hash differently.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + mOffset;
            result = 31 * result + mCount;
            result = 31 * result + (mSnippetLimit != null ? mSnippetLimit.hashCode() : 0);
            result = 31 * result + (int) (mLastModified ^ (mLastModified >>> 32));
            return result;
        }

        public long getLastModified() {
            // The stored timestamp is only sent for the first page; for example, offset 0 with
            // timestamp 500 sends 500, while offset 20 sends 1.
            return mOffset == 0 ? mLastModified : 1;
        }
    }

    // The item-result interface is reused: folders are returned as item ids and the timestamp as
    // the total count.
    public static class Result implements RequestMailItemsResult<MailThread, MailBoxFolder> {

        private final Collection<MailThread> threads;
        private final Collection<MailBoxFolder> folders;
        private final long lastModified;

        public Result(Collection<MailThread> threads, Collection<MailBoxFolder> folders, long lastModified) {
            this.threads = threads;
            this.folders = folders;
            this.lastModified = lastModified;
        }

        @Override
        public boolean hasMore() {
            // Always false, so callers never ask this command for a further page.
            return false;
        }

        @Override
        public Collection<MailThread> getItems() {
            return threads;
        }

        @Override
        public Collection<MailBoxFolder> getItemIds() {
            return folders;
        }

        @Override
        public long getTotalCount() {
            // Returns the root "last_modified" value from the reply, not a count of threads.
            return lastModified;
        }
    }

}
