/*
 * Reads the account's aliases with a GET request. The params' login becomes the account of every
 * Alias built from the answer, and a badly formed answer is turned into a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Alias;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * The aliases of the account from api/v1/user/aliases: {"status": 200, "body": {"aliases":
 * ["alias@domain", ..]}}, in the order the server gives them; each becomes an Alias of the login.
 */
@UrlPath(paths = {"api", "v1", "user", "aliases"})
public class RequestAliasesCommand extends GetServerRequest<ServerCommandEmailParams, List<Alias>> {

    public RequestAliasesCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<Alias> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A body that is not JSON, or that lacks "body" or "aliases", makes the JSON calls
            // throw JSONException, which is caught below.
            JSONArray array = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("aliases");
            List<Alias> aliases = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                aliases.add(new Alias.Builder()
                        .setAccount(getParams().getLogin())
                        .setAlias(array.getString(i))
                        .build());
            }
            return aliases;
        } catch (JSONException e) {
            // The JSON error is wrapped so callers only need to handle the command's own
            // post-execute failure; no partial list is returned.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
