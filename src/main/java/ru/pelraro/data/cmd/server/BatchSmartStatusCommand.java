/*
 * Loads several folders' smart mail lists in one request and splits the answer back by folder.
 * Params turns the requested pages, snippet limit and refresh flag into query values;
 * parseResponse reads the folder list, rejects the answer when SurelyFoldersChecker finds required
 * folders missing, then parses each folder's items with SmartStatusParser into FoldersContent. A
 * bad request that names a folder becomes a folder status, and a folder reported as not open is
 * also marked access denied in the folder state. Subclasses choose the items the result exposes by
 * overriding extractItems.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MailboxFolderParser;
import ru.pelraro.data.cmd.server.parser.SmartStatusParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.FolderMatcherImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One request for the "smart" mail list of several folders at once (messages, threads and meta
 * threads mixed, in list order), from api/v1/smart/batch. The folders asked for go as the JSON
 * array "folders" of {"id", "offset", "limit", "last_modified"}; the answer is
 * {"status": 200, "body": {"folders": [..], "content": {"&lt;folder id&gt;": {"items": [..],
 * "has_changes": ..}, ..}}, "last_modified": ..}.
 * <p>
 * The result holds the content of every folder; its items are those of the folder the load
 * params name, as extractItems picks them.
 */
@UrlPath(paths = {"api", "v1", "smart", "batch"})
@LogConfig(logLevel = Level.D, logTag = "BatchSmartStatusCommand")
public class BatchSmartStatusCommand<T> extends RequestWithImapActivation<BatchSmartStatusCommand.Params, BatchSmartStatusCommand.Result<T>> {

    private static final Log LOG = Log.getLog(BatchSmartStatusCommand.class);

    public BatchSmartStatusCommand(Context context, Params params) {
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
                // Each step is null-safe, so a bad request without body.folder falls through to
                // BAD_REQUEST.
                JSONObject body = jsonObject != null ? jsonObject.optJSONObject("body") : null;
                JSONObject folder = body != null ? body.optJSONObject("folder") : null;
                if (folder != null) {
                    String error = folder.optString("error");
                    // When the answer has no "value", the folder of the load params is taken as
                    // the one in error.
                    long folderId = folder.optLong("value", getParams().mContainerId);
                    if ("not_exists".equals(error)) {
                        return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId);
                    }
                    if ("not_open".equals(error)) {
                        // The folder state is marked before returning, so it records the denial
                        // even if the caller ignores the status.
                        getParams().getFolderState().markAccessDenied(folderId);
                        return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
                    }
                }
                return new NetworkCommandStatus.BAD_REQUEST<>(jsonObject);
            }
        };
    }

    /**
     * The items of the folder's content the result hands out: all of them by default.
     */
    @SuppressWarnings("unchecked")
    protected Collection<T> extractItems(SmartStatusParser.Result result) {
        // The cast does not check elements; an override narrows the items, for example to one item
        // type.
        return (Collection<T>) result.getItems();
    }

    @Override
    protected Object parseResponse(JSONObject root) throws PostExecuteException {
        try {
            // Missing "body", "folders" or "content" throws JSONException, which ends as
            // PostExecuteException.
            JSONObject body = root.getJSONObject("body");
            String login = getParams().getLogin();
            List<MailBoxFolder> folders = new MailboxFolderParser(new FolderMatcherImpl(getContext()), login)
                    .parseArray(body.getJSONArray("folders"));
            // Any required folder missing from the answer rejects the whole response, content
            // included.
            SurelyFoldersChecker folderChecker = new SurelyFoldersChecker(folders);
            if (!folderChecker.isAllPresent()) {
                LOG.e(folderChecker.getErrorMessage());
                throw new PostExecuteException(folderChecker.getErrorMessage());
            }

            Map<Long, Result.FoldersContent<T>> contentMap = new HashMap<>();
            JSONObject content = body.getJSONObject("content");
            // Every folder in content is parsed, not only the ones asked for; a key must be a
            // number, as "5" gives 5L, and any other key throws NumberFormatException.
            Iterator<String> keys = content.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject folderContent = content.getJSONObject(key);
                // One parser per folder, using the account login and the requested snippet limit.
                SmartStatusParser.Result parsed = new SmartStatusParser(login, getParams().mSnippetLimit)
                        .parse(folderContent.getJSONArray("items"));
                // has_changes defaults to false when absent.
                contentMap.put(Long.valueOf(key), new Result.FoldersContent<>(parsed, extractItems(parsed),
                        folderContent.optBoolean("has_changes")));
            }
            // last_modified is read from the root, not from body, and is required.
            return new Result<>(contentMap, getParams().mContainerId, folders, root.getLong("last_modified"));
        } catch (JSONException | NumberFormatException e) {
            LOG.e(e.toString());
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The value the query takes comes from getRefreshMailBoxQueryValue: 1 for a MANUAL
         * request, null for any other initiator.
         */
        @Param(method = HttpMethod.GET, name = "refresh_mailbox", isRequired = true, alias = "getRefreshMailBoxQueryValue")
        private static final int PARAM_VALUE_REFRESH_MAILBOX = 1;

        /**
         * Copied in the constructor, so later changes to the caller's list do not reach the
         * request.
         */
        @Param(method = HttpMethod.GET, name = "folders", isRequired = true, alias = "getFoldersJson")
        private final List<Folder> mFolders;
        @Param(method = HttpMethod.GET, name = "snippet_limit", isRequired = true, alias = "getSnippetLimit")
        final int mSnippetLimit;
        /**
         * The folder whose items getItems returns, the fallback id for folder errors, and the only
         * folder whose first page is asked against the stored stamp.
         */
        final long mContainerId;
        private final long mLastModified;
        /**
         * Not part of equals or hashCode, so params that differ only in initiator compare equal.
         */
        private final RequestInitiator mRequestInitiator;

        public Params(LoadMailsParams<Long> loadParams, List<Folder> folders, int snippetLimit, RequestInitiator requestInitiator) {
            super(MailboxContextUtil.getLogin(loadParams.getMailboxContext()), MailboxContextUtil.asFolderState(loadParams.getMailboxContext()));
            mFolders = new ArrayList<>(folders);
            mSnippetLimit = snippetLimit;
            mContainerId = loadParams.getContainerId();
            mLastModified = loadParams.getTimestamp();
            mRequestInitiator = requestInitiator;
        }

        public Integer getSnippetLimit() {
            // 0 becomes null; any other limit is passed as is.
            return mSnippetLimit == 0 ? null : mSnippetLimit;
        }

        public Integer getRefreshMailBoxQueryValue() {
            return RequestInitiator.MANUAL.equals(mRequestInitiator) ? PARAM_VALUE_REFRESH_MAILBOX : null;
        }

        /**
         * The folders as JSON; the first page of the folder of the load params is asked against
         * its stored stamp, every other page with 1.
         */
        public String getFoldersJson() throws JSONException {
            JSONArray array = new JSONArray();
            for (Folder folder : mFolders) {
                JSONObject json = new JSONObject();
                json.put("id", folder.mId);
                json.put("offset", folder.mOffset);
                json.put("limit", folder.mLimit);
                // Example: with container 5, pages (5, 0, 50), (5, 50, 50) and (7, 0, 50) send
                // mLastModified, 1 and 1.
                json.put("last_modified", folder.mId == mContainerId && folder.mOffset == 0 ? mLastModified : 1);
                array.put(json);
            }
            return array.toString();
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
            return mSnippetLimit == params.mSnippetLimit && mContainerId == params.mContainerId
                    && mLastModified == params.mLastModified && mFolders.equals(params.mFolders);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mFolders.hashCode();
            result = 31 * result + mSnippetLimit;
            // Folds the long's two halves into one int, as Long.hashCode does.
            result = 31 * result + (int) (mContainerId ^ (mContainerId >>> 32));
            result = 31 * result + (int) (mLastModified ^ (mLastModified >>> 32));
            return result;
        }

        /**
         * A page of one folder: its id, offset and size.
         */
        public static class Folder {
            private final long mId;
            private final int mOffset;
            private final int mLimit;

            public Folder(long id, int offset, int limit) {
                mId = id;
                mOffset = offset;
                mLimit = limit;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                Folder folder = (Folder) o;
                return mId == folder.mId && mOffset == folder.mOffset && mLimit == folder.mLimit;
            }

            @Override
            public int hashCode() {
                int result = (int) (mId ^ (mId >>> 32));
                result = 31 * result + mOffset;
                result = 31 * result + mLimit;
                return result;
            }
        }
    }

    // Holds every folder's content, but the items of the list interface come from the folder of
    // the load params only.
    public static class Result<T> implements RequestMailItemsResult<T, MailBoxFolder> {

        private final Map<Long, FoldersContent<T>> contentMap;
        private final long containerId;
        private final Collection<MailBoxFolder> folders;
        private final long lastModified;

        public Result(Map<Long, FoldersContent<T>> contentMap, long containerId, Collection<MailBoxFolder> folders, long lastModified) {
            this.contentMap = contentMap;
            this.containerId = containerId;
            this.folders = folders;
            this.lastModified = lastModified;
        }

        /**
         * The content of every folder of the answer, by folder id.
         */
        public Map<Long, FoldersContent<T>> getContentMap() {
            return contentMap;
        }

        @Override
        public Collection<T> getItems() {
            FoldersContent<T> content = contentMap.get(containerId);
            // A folder missing from the answer yields an empty list rather than null.
            return content != null ? content.getItems() : Collections.<T>emptyList();
        }

        @Override
        public Collection<MailBoxFolder> getItemIds() {
            return folders;
        }

        /**
         * The last_modified stamp of the answer.
         */
        @Override
        public long getTotalCount() {
            // Returns the answer's stamp, not a count of items.
            return lastModified;
        }

        @Override
        public boolean hasMore() {
            // Always false: the batch answer carries no further pages.
            return false;
        }

        /**
         * The extracted items next to the full parse, so callers can read both the chosen items
         * and every message, thread and meta thread of the folder.
         */
        public static class FoldersContent<T> {
            private final SmartStatusParser.Result parsed;
            private final Collection<T> items;
            private final boolean serverChanges;

            public FoldersContent(SmartStatusParser.Result parsed, Collection<T> items, boolean serverChanges) {
                this.parsed = parsed;
                this.items = items;
                this.serverChanges = serverChanges;
            }

            public Collection<T> getItems() {
                return items;
            }

            public List<MailMessage> getMessages() {
                return parsed.getMessages();
            }

            public List<MailThread> getThreads() {
                return parsed.getThreads();
            }

            public List<MetaThread> getMetaThreads() {
                return parsed.getMetaThreads();
            }

            /**
             * Every item of the folder in list order.
             */
            public List<MailListItem<?>> getOrderedItems() {
                return parsed.getItems();
            }

            /**
             * Whether the server reports changes of the account made elsewhere.
             */
            public boolean hasServerChanges() {
                return serverChanges;
            }
        }
    }
}
