/*
 * Loads one page of a folder's messages together with the full folder list, built on
 * RequestWithImapActivation. Params are built from LoadMailsParams: folder, offset, limit and
 * change stamp, plus a snippet limit, with refresh_mailbox added only for a manual refresh.
 * parseResponse parses the messages with JsonMessageParser and the folders with
 * MailboxFolderParser. It rejects the answer unless SurelyFoldersChecker finds all the folders it
 * needs, and returns the rest with the root last_modified stamp. Folder errors in a bad-request
 * answer become folder-specific statuses, and a folder that cannot be opened is marked denied in
 * the FolderState of the params.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.JsonMessageParser;
import ru.pelraro.data.cmd.server.parser.MailboxFolderParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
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
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.FolderMatcherImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One page of the messages of a folder with the folder list, from api/v1/messages/status. The
 * answer is {"status": 200, "body": {"messages": [..], "folders": [..]}, "last_modified": ..}.
 */
@UrlPath(paths = {"api", "v1", "messages", "status"})
@LogConfig(logLevel = Level.D, logTag = "MessagesStatusCommand")
public class MessagesStatusCommand extends RequestWithImapActivation<MessagesStatusCommand.Params, MessagesStatusCommand.Result> {

    private static final Log LOG = Log.getLog(MessagesStatusCommand.class);

    public MessagesStatusCommand(Context context, Params params) {
        this(context, params, null);
    }

    public MessagesStatusCommand(Context context, Params params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        // An anonymous subclass of ImapActivationDelegate, so all of its behaviour is kept and
        // only bad-request handling changes.
        return new ImapActivationDelegate() {

            @Override
            public CommandStatus<?> onBadRequest(JSONObject jsonObject) {
                // Folder errors come as {"body": {"folder": {"error": .., "value": ..}}}.
                if (jsonObject != null) {
                    JSONObject body = jsonObject.optJSONObject("body");
                    JSONObject folder = body != null ? body.optJSONObject("folder") : null;
                    if (folder != null) {
                        // Any error other than the two handled below, or no error at all, falls
                        // through to BAD_REQUEST with the whole JSON.
                        String error = folder.optString("error");
                        if ("not_exists".equals(error)) {
                            return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(getParams().mFolderId);
                        }
                        if ("not_open".equals(error)) {
                            // Records the denial in the params' FolderState before the status is
                            // returned; the not_exists branch leaves that state alone.
                            getParams().getFolderState().markAccessDenied(getParams().mFolderId);
                            return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(getParams().mFolderId);
                        }
                    }
                }
                return new NetworkCommandStatus.BAD_REQUEST<>(jsonObject);
            }
        };
    }

    @Override
    protected Object parseResponse(JSONObject root) throws PostExecuteException {
        try {
            JSONObject body = root.getJSONObject("body");
            JSONArray messages = body.getJSONArray("messages");
            JSONArray folders = body.getJSONArray("folders");

            // Messages are parsed in response order with the same snippet limit that was
            // requested.
            JsonMessageParser messageParser = new JsonMessageParser(getParams().getLogin(), getParams().mSnippetLimit);
            List<MailMessage> items = new ArrayList<>(messages.length());
            for (int i = 0; i < messages.length(); i++) {
                items.add(messageParser.parseMessage(messages.getJSONObject(i)));
            }
            List<MailBoxFolder> folderList = new MailboxFolderParser(new FolderMatcherImpl(getContext()),
                    getParams().getLogin()).parseArray(folders);

            // A folder list that lacks any folder the checker needs fails the whole page, even
            // when the messages parsed.
            SurelyFoldersChecker folderChecker = new SurelyFoldersChecker(folderList);
            if (!folderChecker.isAllPresent()) {
                LOG.e(folderChecker.getErrorMessage());
                throw new PostExecuteException(folderChecker.getErrorMessage());
            }
            // last_modified is read from the root, not from body. If it is absent, getLong throws
            // and the page fails like any other parse error.
            return new Result(items, folderList, root.getLong("last_modified"));
        } catch (JSONException e) {
            LOG.e(e.toString());
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Sent as 1 only when the refresh was started manually; see getRefreshMailBoxQueryValue.
         */
        @Param(method = HttpMethod.GET, name = "refresh_mailbox", isRequired = true, alias = "getRefreshMailBoxQueryValue")
        private static final int PARAM_VALUE_REFRESH_MAILBOX = 1;

        @Param(name = "folder")
        final long mFolderId;
        @Param(name = "offset")
        private final int mOffset;
        @Param(name = "limit")
        private final int mCount;
        @Param(name = "snippet_limit", isRequired = true, alias = "getSnippetLimit")
        final int mSnippetLimit;
        @Param(name = "last_modified", isRequired = true, alias = "getLastModified")
        private final long mLastModified;
        /**
         * Not a request parameter itself and left out of equals and hashCode, so pages that differ
         * only in who started them compare equal.
         */
        private final RequestInitiator mRequestInitiator;

        public Params(LoadMailsParams<Long> arg, int snippetLimit, RequestInitiator requestInitiator) {
            super(MailboxContextUtil.getLogin(arg.getMailboxContext()), MailboxContextUtil.asFolderState(arg.getMailboxContext()));
            mFolderId = arg.getContainerId();
            mOffset = arg.getOffset();
            mCount = arg.getLimit();
            mSnippetLimit = snippetLimit;
            mLastModified = arg.getTimestamp();
            mRequestInitiator = requestInitiator;
        }

        public Integer getSnippetLimit() {
            // Only 0 maps to null; any other value, negative ones included, is returned as is.
            return mSnippetLimit == 0 ? null : mSnippetLimit;
        }

        public Integer getRefreshMailBoxQueryValue() {
            // A MANUAL initiator gives 1; any other initiator, or null, gives null.
            return RequestInitiator.MANUAL.equals(mRequestInitiator) ? PARAM_VALUE_REFRESH_MAILBOX : null;
        }

        /**
         * Only the first page is asked against the stored stamp; later pages send 1.
         */
        public long getLastModified() {
            // For example, offset 0 with a stored stamp of 1700 sends 1700, while offset 50 sends
            // 1 whatever stamp is stored.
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
            return mFolderId == params.mFolderId && mOffset == params.mOffset && mCount == params.mCount
                    && mSnippetLimit == params.mSnippetLimit && mLastModified == params.mLastModified;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + mOffset;
            result = 31 * result + mCount;
            result = 31 * result + mSnippetLimit;
            result = 31 * result + (int) (mLastModified ^ (mLastModified >>> 32));
            return result;
        }
    }

    public static class Result implements RequestMailItemsResult<MailMessage, MailBoxFolder> {

        private final Collection<MailMessage> messages;
        private final Collection<MailBoxFolder> folders;
        private final long lastModified;

        public Result(Collection<MailMessage> messages, Collection<MailBoxFolder> folders, long lastModified) {
            this.messages = messages;
            this.folders = folders;
            this.lastModified = lastModified;
        }

        @Override
        public boolean hasMore() {
            // Always false, whatever the size of the page.
            return false;
        }

        @Override
        public Collection<MailMessage> getItems() {
            return messages;
        }

        @Override
        public Collection<MailBoxFolder> getItemIds() {
            // The folder list fills the item-id slot of the interface, so callers of getItemIds
            // get folders, not message ids.
            return folders;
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
