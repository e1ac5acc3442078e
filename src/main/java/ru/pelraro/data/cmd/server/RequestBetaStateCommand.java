/*
 * Fetches the beta state with a plain GET that carries only base params; the shared request code
 * sends it and hands the response to onPostExecuteRequest, which unwraps "body" and passes it to
 * BetaStateParser.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.BetaStateParser;
import ru.pelraro.logic.betastate.BetaState;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * The beta state of the application from api/v1/beta: {"status": 200, "body": {"build", "beta_time"
 * (seconds)}}, the build number that is in beta and the time its beta ends. Asked for no account,
 * so the request carries no session.
 */
@UrlPath(paths = {"api", "v1", "beta"})
public class RequestBetaStateCommand extends GetServerRequest<ServerCommandBaseParams, BetaState> {

    public RequestBetaStateCommand(Context context) {
        super(context, new ServerCommandBaseParams());
    }

    @Override
    protected BetaState onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing "body" or text that is not JSON raises JSONException, which becomes a
            // PostExecuteException, so the command fails rather than returning a partial state.
            return new BetaStateParser().parseBetaState(new JSONObject(response.getText()).getJSONObject("body"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
