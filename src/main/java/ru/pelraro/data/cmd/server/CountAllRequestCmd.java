/*
 * Counts the messages in one folder that come from a list of senders, and returns the integer
 * under body.count. Params turns its fields into GET parameters. The folder id is sent as it is.
 * The sender list and the unread flag go through the getters getFromListJson and
 * getUnreadOnlyValue, which the aliases name. Params keeps its own copy of the senders, so later
 * changes to the caller's list alter neither the request nor its hash.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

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
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * How many messages of the given senders a folder holds (only the unread ones, if asked), from
 * api/v1/messages/count: "folder", "from_list" (JSON array of emails), "unread_only" (1); the
 * answer's "body" is {"count": ..}.
 */
@UrlPath(paths = {"api", "v1", "messages", "count"})
public class CountAllRequestCmd extends GetServerRequest<CountAllRequestCmd.Params, Integer> {

    public CountAllRequestCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Integer onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // getJSONObject and getInt throw when the path is missing or the count is not a
            // number. The command then ends with a PostExecuteException, never with a default
            // count.
            return new JSONObject(response.getText()).getJSONObject("body").getInt("count");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "folder")
        private final long mFolderId;
        /**
         * The alias names getFromListJson below, which turns the list into JSON text.
         */
        @Param(method = HttpMethod.GET, name = "from_list", isRequired = true, alias = "getFromListJson")
        private final List<String> mSenders;
        @Param(method = HttpMethod.GET, name = "unread_only", isRequired = true, alias = "getUnreadOnlyValue")
        private final boolean mUnreadOnly;

        public Params(long folderId, List<String> senders, boolean unreadOnly, String login, FolderState folderState) {
            super(login, folderState);
            mFolderId = folderId;
            // Defensive copy; a null list throws NullPointerException here.
            mSenders = new ArrayList<>(senders);
            mUnreadOnly = unreadOnly;
        }

        public String getFromListJson() {
            return new JSONArray(mSenders).toString();
        }

        public String getUnreadOnlyValue() {
            // true is sent as "1". false yields null, not "0".
            return mUnreadOnly ? "1" : null;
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
            // mSenders is never null after the constructor, so it is compared directly. The order
            // of the list counts.
            return mFolderId == params.mFolderId && mUnreadOnly == params.mUnreadOnly && mSenders.equals(params.mSenders);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int the same way Long.hashCode does.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + mSenders.hashCode();
            result = 31 * result + (mUnreadOnly ? 1 : 0);
            return result;
        }
    }
}
