package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

@UrlPath(paths = {"api", "v1", "clickerproxy", "autogen"})
public class RequestClickerTokenCommand extends GetServerRequest {
    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Returned as is from the overridable parseResponse, which holds all parsing.
        return parseResponse(response);
    }

    public RequestClickerTokenCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    protected Result parseResponse(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            String body = response.getText();
            JSONObject rootObject = new JSONObject(body);

            // Expected shape is {"body":{"autogen_token":…,"ttl":…}}; a missing key or wrong value
            // type throws JSONException.
            JSONObject data = rootObject.getJSONObject("body");

            String token = data.getString("autogen_token");
            long ttl = data.getLong("ttl");
            return new Result(token, ttl);
        } catch (JSONException e) {
            // Any JSON failure becomes a PostExecuteException built without the original exception
            // as its cause.
            throw new NetworkCommand.PostExecuteException();
        }
    }

    public static class Result {
        private final String token;
        /**
         * Copied straight from the reply; no unit conversion or expiry check happens here.
         */
        private final long ttl;

        public Result(String token, long ttl) {
            this.token = token;
            this.ttl = ttl;
        }

        public long getTtl() {
            return ttl;
        }

        public String getToken() {
            return token;
        }
    }
}
