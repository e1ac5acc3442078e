/*
 * Exchanges an OAuth authorization code for a refresh token and an access token by POSTing to
 * o/oauth2/token. The @Param-annotated fields of Params are sent as POST parameters: a fixed
 * grant_type, the code, the client id and the client secret. A JsonStatusResponseProcessor works
 * with the custom delegate, which derives the status from the body. After that,
 * onPostExecuteRequest parses both tokens into a Result. The nested host provider fixes the scheme
 * to https and the authority to accounts.google.com, with no user agent, no extra parameters and
 * no signing.
 */
package ru.pelraro.auth.request;

import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.JsonStatusResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = { "o", "oauth2", "token" })
@LogConfig(logLevel = Level.V, logTag = "GoogleOAuthExchangeAuthTokenRequest")
public class GoogleOAuthExchangeAuthTokenRequest extends PostRequest {

    private static final Log log = Log.getLog(GoogleOAuthExchangeAuthTokenRequest.class);

    @Override
    @NonNull
    @NotNull
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        return parseTokenResponse(result);
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        // Status comes from the JSON body through the delegate below, not from the transport
        // alone.
        return new JsonStatusResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<Params, Result>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new GoogleOAuthExchangeAuthTokenDelegate();
    }

    public class GoogleOAuthExchangeAuthTokenDelegate extends NetworkCommand<Params, Result>.NetworkCommandBaseDelegate {

        /**
         * For example, {"error":"invalid_grant"} yields "-1", while {"access_token":"..."} yields
         * "200". Only the presence of the "error" key is checked, never its value.
         */
        @Override
        protected String getResponseStatusImpl(String result) {
            try {
                JSONObject errorObj = new JSONObject(result);
                return (errorObj.has("error")) ? "-1" : String.valueOf(200);
            } catch (JSONException err) {
                GoogleOAuthExchangeAuthTokenRequest.log.e(String.format("Google OAuth error response: %s", result));
                return "-1";
            }
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            return new CommandStatus.ERROR<>();
        }
    }

    @NonNull
    @NotNull
    protected Result parseTokenResponse(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        String resultStr = response.getText();
        try {
            JSONObject json = new JSONObject(resultStr);
            // Both keys are required. If either is missing, the JSONException becomes a
            // PostExecuteException and no Result is built.
            String refreshToken = json.getString("refresh_token");
            String accessToken = json.getString("access_token");
            return new Result(refreshToken, accessToken);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    protected GoogleOAuthExchangeAuthTokenRequest() {
        super(null, null);
    }

    public static class Result {
        private final String refreshToken;
        private final String accessToken;

        public Result(String refreshToken, String accessToken) {
            this.refreshToken = refreshToken;
            this.accessToken = accessToken;
        }
    }

    private static class GoogleOAuthHostProvider implements HostProvider {

        /**
         * Built once and returned as the same instance by getUrlBuilder, so any path a caller
         * appends stays on this builder.
         */
        private final Uri.Builder urlBuilder = new Uri.Builder();

        public GoogleOAuthHostProvider() {
            urlBuilder.scheme("https").authority("accounts.google.com");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return urlBuilder;
        }

        @Override
        public String getUserAgent() {
            // A null user agent means this provider supplies none.
            return null;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder uri) {
        }

        @Override
        public void sign(Uri.Builder uri, HostProvider.SignCreator signSource) {
        }
    }

    public static class Params {
        @Keep
        @Param(method = HttpMethod.POST, name = "grant_type")
        private static final String GRANT_TYPE = "authorization_code";
        @Param(method = HttpMethod.POST, name = "code")
        private String mAuthToken;
        @Param(method = HttpMethod.POST, name = "client_id")
        private String mClientID;
        @Param(method = HttpMethod.POST, name = "client_secret")
        private String mSecretID;
    }
}
