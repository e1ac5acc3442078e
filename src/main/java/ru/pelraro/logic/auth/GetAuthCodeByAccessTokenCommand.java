/*
 * Posts a client id with the account's login and reads back an authorization code. The constructor
 * points the request at the host provider key "oauth" instead of the default host. The parameters
 * class carries the client id as a POST field, and parsing takes the code from the top level of
 * the JSON answer.
 */
package ru.pelraro.logic.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.PlatformInfoImpl;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailHostProvider;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Gets an OAuth authorization code for another application (named by its client id) on behalf of
 * an account that is logged in here, so that application can sign in without asking the user. The
 * request goes to the host under the host provider key "oauth"; the result is the code.
 */
@UrlPath(paths = {"code"})
public class GetAuthCodeByAccessTokenCommand extends PostServerRequest<GetAuthCodeByAccessTokenCommand.Params, String> {

    public GetAuthCodeByAccessTokenCommand(Context context, Params params) {
        super(context, params, new MailHostProvider(context, "oauth", new PlatformInfoImpl(context)));
    }

    @NonNull
    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // The code must sit at the top level of the JSON answer; a nested or missing code
            // fails.
            return new JSONObject(response.getText()).getString("code");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandBaseParams {

        @Param(method = HttpMethod.POST, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.POST, name = "response_type")
        private static final String RESPONSE_TYPE = "code";

        public Params(String clientId, String login) {
            // Only the login goes to the base params; the second value is null.
            super(login, null);
            mClientId = clientId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // TextUtils.equals treats two null client ids as equal, and hashCode uses 0 for a null
            // one, so the two stay consistent.
            return TextUtils.equals(mClientId, params.mClientId);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + (mClientId != null ? mClientId.hashCode() : 0);
        }
    }
}
