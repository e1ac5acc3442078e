/*
 * Creates a server-side filter. Params turns the FilterParameters into the JSON text of the
 * "filter" POST field. The delegate maps a 400 with a text reason to an ERROR, and
 * onPostExecuteRequest wraps the new filter's id in a Result. Requests authorize through
 * TORNADO_MPOP.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Adds a mail filter through api/v1/filters/add. The filter is the JSON "filter": {"conditions":
 * [{"name": "from", "value": sender}, ..], "folder": the folder mail is moved to, "read": whether
 * it is marked read, "apply_to_folders": folders whose present mail it is applied to}. The answer's
 * body is {"id": the filter's id}; a refused filter is a 400 whose body is the reason
 * ("over_limit", "exists"), which ends the command as an ERROR with that reason.
 */
@UrlPath(paths = {"api", "v1", "filters", "add"})
@LogConfig(logLevel = Level.D, logTag = "AddFilterCommand")
public class AddFilterCommand extends PostServerRequest<AddFilterCommand.Params, Object> {

    public AddFilterCommand(Context context, Params params) {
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
                String reason = json != null ? json.optString("body", null) : null;
                if (reason != null && !reason.startsWith("{")) {
                    return new CommandStatus.ERROR<>(reason);
                }
                return super.onBadRequest(json);
            }
        };
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing body or id throws JSONException, which becomes a PostExecuteException. The
            // value returned is a Result, though the declared type is Object.
            return new Result(new JSONObject(response.getText()).getJSONObject("body").getString("id"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Sent as the POST field "filter"; the alias names getFilterJson, the method below that
         * produces the sent text.
         */
        @Param(method = HttpMethod.POST, name = "filter", isRequired = true, alias = "getFilterJson")
        private final FilterParameters mFilter;

        public Params(String login, FolderState folderState, FilterParameters filter) {
            super(login, folderState);
            mFilter = filter;
        }

        /**
         * Builds a fresh JSON string on every call. Null froms give an empty conditions array.
         * Otherwise each sender adds one "from" condition in list order, e.g. froms [a@x] give
         * {"conditions": [{"name": "from", "value": "a@x"}], ..}.
         */
        public String getFilterJson() throws JSONException {
            JSONArray conditions = new JSONArray();
            if (mFilter.getFroms() != null) {
                for (String from : mFilter.getFroms()) {
                    JSONObject condition = new JSONObject();
                    condition.put("name", "from");
                    condition.put("value", from);
                    conditions.put(condition);
                }
            }
            JSONObject filter = new JSONObject();
            filter.put("conditions", conditions);
            filter.put("folder", mFilter.getMoveFolderId());
            filter.put("read", mFilter.isMarkAsRead());
            // The apply-to folders are copied into a JSON array as given.
            filter.put("apply_to_folders", new JSONArray(mFilter.getApplyToFolders()));
            return filter.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The base params compare login and folder state before the filter is compared.
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            return mFilter != null ? mFilter.equals(params.mFilter) : params.mFilter == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mFilter != null ? mFilter.hashCode() : 0);
            return result;
        }
    }

    // Holds the id the server gave the new filter, as text.
    public static class Result {
        private final String filterId;

        public Result(String filterId) {
            this.filterId = filterId;
        }

        public String getFilterId() {
            return filterId;
        }
    }
}
