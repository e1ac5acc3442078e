/*
 * Reads a single flag from the short user data and returns it in a UserData; unlike
 * UserSecurityCommand, it stores nothing.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * The short user data of api/v1/user/short: {"body": {"meta_threads": ..}}, whether the meta
 * threads are on for the user.
 */
@UrlPath(paths = {"api", "v1", "user", "short"})
public class UserShortCommand extends GetServerRequest<ServerCommandEmailParams, UserShortCommand.UserData> {

    public UserShortCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected UserData onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing "body" object ends the command with a PostExecuteException that wraps the
            // JSONException.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // A missing meta_threads field reads as off.
            return new UserData(JsonUtils.getBooleanOrDefault(body, "meta_threads", false));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class UserData {
        /**
         * Set once from the answer; the class has no setters.
         */
        private final boolean metaThreadsEnabled;

        public UserData(boolean metaThreadsEnabled) {
            this.metaThreadsEnabled = metaThreadsEnabled;
        }

        public boolean isMetaThreadsEnabled() {
            return metaThreadsEnabled;
        }
    }
}
