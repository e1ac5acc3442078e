/*
 * Performs the refresh_token grant. The constructor packs the client credentials from OauthParams
 * and the refresh token into Params, which are posted as form fields to oauth/token.
 * RefreshDelegate decides the error status, and onPostExecuteRequest reads access_token from the
 * JSON answer. Any new refresh token in the answer is not read, so the caller keeps the one it
 * passed.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.OauthParams;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Trades a refresh token for a new access token at an OAuth2 token endpoint. The result is the
 * access token; a refresh token the server no longer accepts gives ERROR_INVALID_LOGIN.
 */
@UrlPath(paths = {"oauth", "token"})
@LogConfig(logLevel = Level.V, logTag = "OAuthAccessRefresh")
public class OAuthAccessRefresh extends PostRequest<OAuthAccessRefresh.Params, String> {

    private static final Log LOG = Log.getLog(OAuthAccessRefresh.class);

    public OAuthAccessRefresh(Context context, HostProvider hostProvider, OauthParams oauthParams, String refreshToken) {
        super(context, new Params(oauthParams, refreshToken), hostProvider);
    }

    @NonNull
    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // getString throws when access_token is missing, so a success answer without it fails
            // the command rather than returning an empty token.
            return new JSONObject(response.getText()).getString("access_token");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommand<Params, String>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new RefreshDelegate();
    }

    private class RefreshDelegate extends NetworkCommand<Params, String>.NetworkCommandBaseDelegate {

        @Override
        protected String getResponseStatusImpl(String text) {
            // Every body is reported as "200"; the text is not inspected for a status at this
            // step.
            return "200";
        }

        /**
         * "invalid_grant" is the OAuth2 answer for a refresh token that was revoked or expired.
         */
        @Override
        public CommandStatus<?> onError(NetworkCommand.Response response) {
            // A substring test on the raw body: for example {"error":"invalid_grant"} matches and
            // becomes ERROR_INVALID_LOGIN, while any other error keeps the base handling.
            if (response.getText().contains("invalid_grant")) {
                LOG.w("Refresh token is not accepted");
                return new NetworkCommandStatus.ERROR_INVALID_LOGIN<>();
            }
            return super.onError(response);
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            // Reported as a plain ERROR rather than through the base delegate's handling.
            return new CommandStatus.ERROR<>();
        }
    }

    public static class Params {

        @Keep
        @Param(method = HttpMethod.POST, name = "grant_type")
        private static final String GRANT_TYPE = "refresh_token";

        @Param(method = HttpMethod.POST, name = "refresh_token")
        private final String mRefreshToken;

        @Param(method = HttpMethod.POST, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.POST, name = "client_secret")
        private final String mClientSecret;

        public Params(OauthParams oauthParams, String refreshToken) {
            mRefreshToken = refreshToken;
            mClientId = oauthParams.getClientId();
            // The client secret comes from getSecretId and is posted along with client_id and the
            // refresh token.
            mClientSecret = oauthParams.getSecretId();
        }
    }
}
