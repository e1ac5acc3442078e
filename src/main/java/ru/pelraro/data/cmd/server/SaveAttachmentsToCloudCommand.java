/*
 * Saves chosen attachments to the cloud with an MPOP-authorized POST. Params copies the
 * attachments and the folder name; the attachments reach the POST body through the alias getter
 * getAttachesJson, which writes one {message, id} object per attachment. A custom TornadoDelegate
 * turns the overquota 400 into ERROR_CLOUD_IS_FULL and leaves everything else to the default
 * handling. onPostExecuteRequest reads the folder url and the saved part ids into a Result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * Saves attachments to the user's cloud, in the folder "folder", through api/v1/cloud/save: the
 * attachments are the JSON array "attaches" of {"message": message id, "id": part id}. The answer
 * is {"body": {"url": the cloud folder's url, "saved": [part ids of the attachments saved]}}; a
 * cloud with no room left answers 400 with the body "overquota" (ERROR_CLOUD_IS_FULL).
 */
@UrlPath(paths = {"api", "v1", "cloud", "save"})
public class SaveAttachmentsToCloudCommand extends PostServerRequest<SaveAttachmentsToCloudCommand.Params, SaveAttachmentsToCloudCommand.Result> {

    public SaveAttachmentsToCloudCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                // The JSON may be null, so it is checked first; optString returns an empty string
                // for a missing "body", which simply fails the comparison.
                if (json != null && "overquota".equals(json.optString("body"))) {
                    return new MailCommandStatus.ERROR_CLOUD_IS_FULL();
                }
                return super.onBadRequest(json);
            }
        };
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // optJSONArray gives null when "saved" is absent, and that becomes an empty list, so a
            // Result always holds a list; "url" is required, and its absence fails the command.
            JSONArray saved = body.optJSONArray("saved");
            return new Result(body.getString("url"), saved != null ? JsonUtils.toStringList(saved) : new ArrayList<String>());
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The alias names getAttachesJson, which turns this list into the JSON text posted under
         * "attaches".
         */
        @Param(method = HttpMethod.POST, name = "attaches", isRequired = true, alias = "getAttachesJson")
        private final List<Attach> mAttaches;
        @Param(method = HttpMethod.POST, name = "folder")
        private final String mFolderName;

        public Params(MailboxContext mailboxContext, Collection<Attach> attaches, String folderName) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            // Copied into a new list, so later changes to the caller's collection alter neither
            // the request nor its equality.
            mAttaches = new ArrayList<>(attaches);
            mFolderName = folderName;
        }

        /**
         * Entries follow the order of the copied list; an empty list gives "[]".
         */
        public String getAttachesJson() throws JSONException {
            JSONArray attaches = new JSONArray();
            for (Attach attach : mAttaches) {
                JSONObject json = new JSONObject();
                json.put("message", attach.getMailId());
                json.put("id", attach.getPartId());
                attaches.put(json);
            }
            return attaches.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // List equality compares element by element in order, so the same attachments in a
            // different order make a different request.
            if (!mAttaches.equals(params.mAttaches)) return false;
            return mFolderName != null ? mFolderName.equals(params.mFolderName) : params.mFolderName == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mAttaches.hashCode();
            result = 31 * result + (mFolderName != null ? mFolderName.hashCode() : 0);
            return result;
        }
    }

    public static class Result {
        private final String folderUrl;
        private final List<String> savedAttaches;

        public Result(String folderUrl, List<String> savedAttaches) {
            this.folderUrl = folderUrl;
            this.savedAttaches = savedAttaches;
        }

        public String getFolderUrl() {
            return folderUrl;
        }

        /**
         * Part ids of the attachments the cloud took.
         */
        public List<String> getSavedAttaches() {
            return savedAttaches;
        }

        /**
         * Counts what the server reported as saved, which can be fewer than were sent.
         */
        public int getSavedCount() {
            return savedAttaches.size();
        }
    }
}
