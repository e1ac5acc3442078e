/*
 * Posts one bulk move of a folder's messages and returns an EmptyResult without looking at the
 * answer. Params is built in two steps: the constructor fixes the source and target folders, login
 * and folder state, and the chainable with... methods add optional filters before the command is
 * made. Filters left unset stay null or false, and their getters turn them into null, meaning no
 * value is sent.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves all messages of a folder to another one through api/v1/folders/messages/move: "folder" (from),
 * "folder_to", and, when set, "from_list" (a JSON array: only the messages of these senders),
 * "newsletters_only" (1: only newsletters) and "last_modified" (only messages not newer).
 */
@UrlPath(paths = {"api", "v1", "folders", "messages", "move"})
@LogConfig(logLevel = Level.D, logTag = "MoveAllMessageCommand")
public class MoveAllMessageCommand extends PostServerRequest<MoveAllMessageCommand.Params, EmptyResult> {

    public MoveAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response is not parsed; any outcome that reaches this point is reported as an empty
        // success.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderIdFrom;
        @Param(method = HttpMethod.POST, name = "folder_to")
        private final long mFolderIdTo;
        /**
         * The alias names getFromListJson, which renders this list as JSON text, or null while no
         * list has been set.
         */
        @Param(method = HttpMethod.POST, name = "from_list", isRequired = true, alias = "getFromListJson")
        private List<String> mFromList;
        @Param(method = HttpMethod.POST, name = "newsletters_only", isRequired = true, alias = "getNewslettersOnlyValue")
        private boolean mNewslettersOnly;
        @Param(method = HttpMethod.POST, name = "last_modified")
        private Long mMoveTime;

        public Params(long folderIdFrom, long folderIdTo, String login, FolderState folderState) {
            super(login, folderState);
            mFolderIdFrom = folderIdFrom;
            mFolderIdTo = folderIdTo;
        }

        public Params withFromList(List<String> fromList) {
            // The list is copied, so later changes to the caller's list do not reach these params.
            // A null argument makes the ArrayList constructor throw NullPointerException.
            mFromList = new ArrayList<>(fromList);
            return this;
        }

        public Params newslettersOnly() {
            // This is one-way: there is no method that turns the newsletters filter back off on
            // the same Params.
            mNewslettersOnly = true;
            return this;
        }

        public Params withMoveTime(long moveTime) {
            mMoveTime = moveTime;
            return this;
        }

        public long getFolderIdFrom() {
            return mFolderIdFrom;
        }

        public String getFromListJson() {
            return mFromList != null ? new JSONArray(mFromList).toString() : null;
        }

        public String getNewslettersOnlyValue() {
            // A false flag gives null rather than "0", so the filter is simply absent instead of
            // being sent as off.
            return mNewslettersOnly ? "1" : null;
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
            // Both folders and the flag must match. The sender list is compared by content and
            // order, and the time by value. A null list or time only equals another null.
            return mFolderIdFrom == params.mFolderIdFrom && mFolderIdTo == params.mFolderIdTo
                    && mNewslettersOnly == params.mNewslettersOnly
                    && (mFromList != null ? mFromList.equals(params.mFromList) : params.mFromList == null)
                    && (mMoveTime != null ? mMoveTime.equals(params.mMoveTime) : params.mMoveTime == null);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Each long id is folded to an int by XOR-ing its high 32 bits into its low 32 bits,
            // as Long.hashCode does.
            result = 31 * result + (int) (mFolderIdFrom ^ (mFolderIdFrom >>> 32));
            result = 31 * result + (int) (mFolderIdTo ^ (mFolderIdTo >>> 32));
            result = 31 * result + (mFromList != null ? mFromList.hashCode() : 0);
            result = 31 * result + (mNewslettersOnly ? 1 : 0);
            result = 31 * result + (mMoveTime != null ? mMoveTime.hashCode() : 0);
            return result;
        }
    }
}
