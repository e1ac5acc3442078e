/*
 * Fetches the account's helpers from the server and turns each item into a DTOHelper, keeping the
 * server's order. A missing "body" or "helpers" array, or a single item without a numeric "type",
 * fails the whole command with a PostExecuteException, so no partial list is ever returned.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.helpers.DTOHelper;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * The helpers (hints shown to the user) as the server keeps them for the account, from
 * api/v1/helpers: {"body": {"helpers": [{"type", "state", "time", "show_count", "close_count"},
 * ..]}}.
 */
@UrlPath(paths = {"api", "v1", "helpers"})
public class LoadHelpersFromServerCommand extends GetServerRequest<ServerCommandEmailParams, List<DTOHelper>> {

    public LoadHelpersFromServerCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Authorizes with the api/v1 session.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<DTOHelper> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray array = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("helpers");
            List<DTOHelper> helpers = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Each item must be an object; anything else in the array throws and fails the
                // whole list.
                helpers.add(parseHelper(array.getJSONObject(i)));
            }
            return helpers;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Package-private and static, so other code in this package can parse one helper object the
    // same way. "type" is required; the state defaults to false, and the time and both counters
    // default to 0.
    static DTOHelper parseHelper(JSONObject json) throws JSONException {
        return new DTOHelper(json.getInt("type"), json.optBoolean("state"), json.optLong("time"),
                json.optInt("show_count"), json.optInt("close_count"));
    }
}
