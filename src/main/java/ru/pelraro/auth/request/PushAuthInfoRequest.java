/*
 * Sends the login as a query parameter through SingleRequest, which takes no host provider here,
 * and turns the JSON answer into a Result of two flags and an AuthType.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;

/**
 * Asks the auth server whether an account can confirm logins by push, whether the account has it
 * turned on, and whether the push is confirmed with the password or an SMS code.
 */
@UrlPath(paths = {"cgi-bin", "push_auth_info"})
public class PushAuthInfoRequest extends SingleRequest<PushAuthInfoRequest.Params, PushAuthInfoRequest.Result> {

    public PushAuthInfoRequest(Context context, Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getText());
            // type defaults to "password" and is upper-cased with Locale.ROOT so the match against
            // the enum constant names does not depend on the device locale; for example "password"
            // becomes PASSWORD before valueOf, and a value with no matching constant throws
            // IllegalArgumentException.
            AuthType authType = AuthType.valueOf(json.optString("type", "password").toUpperCase(Locale.ROOT));
            // optBoolean gives false for a missing field, so an answer without available or
            // enabled reads as not available and not enabled.
            return new Result(json.optBoolean("available"), json.optBoolean("enabled"), authType);
        } catch (JSONException | IllegalArgumentException e) {
            // An unknown type fails the command just as a malformed body does.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params {

        @Param(method = HttpMethod.GET, name = "Login")
        private final String mLogin;

        public Params(String login) {
            mLogin = login;
        }

        public String getLogin() {
            return mLogin;
        }
    }

    public static class Result {
        private final boolean available;
        private final boolean enabled;
        private final AuthType authType;

        public Result(boolean available, boolean enabled, AuthType authType) {
            this.available = available;
            this.enabled = enabled;
            this.authType = authType;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public AuthType getAuthType() {
            return authType;
        }
    }
}
