/*
 * Sends a POST under the "oauth" host key with the grant type, client id and stored refresh token,
 * then saves the access_token of the JSON answer as the account's access token. onExecute looks
 * for a refresh token first, so without one no request is made. The account comes from the params
 * login and the account type in AccountManagerSettings; a 400 or 401 answer, like a missing token,
 * gives NO_AUTH carrying only the login.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.SimpleResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNameValuePair;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Gets the account a new OAuth access token with the refresh token the account manager keeps for
 * it, and stores the new token there. The host is under the host provider key "oauth". A refresh
 * token that is missing or refused ends in NO_AUTH: the account has to log in again.
 */
@UrlPath(paths = {"token"})
@LogConfig(logLevel = Level.D, logTag = "RefreshExternalToken")
public class RefreshExternalToken extends PostServerRequest<RefreshExternalToken.Params, String> {

    private static final Log LOG = Log.getLog(RefreshExternalToken.class);

    // Account manager token type under which the refresh token is kept; it is read here, never
    // written.
    static final String TOKEN_TYPE_REFRESH = "ru.pelraro.oauth2.refresh";

    private final AccountManagerSettings accountManagerSettings;

    public RefreshExternalToken(Context context, Params params, PlatformInfo platformInfo,
                                AccountManagerSettings accountManagerSettings) {
        // The host is looked up under the key "oauth", not the mail API key, falling back to the
        // mail API resources.
        super(context, params, new MailHostProvider(context, "oauth", platformInfo));
        this.accountManagerSettings = accountManagerSettings;
    }

    /**
     * The request is authorized by the refresh token it carries, not by a session of the account.
     */
    @Override
    protected void prepareAuthConnection(NetworkService service) {
    }

    // Left empty so nothing goes into the query: all parameters, the token included, travel in the
    // POST body.
    @Override
    protected void addParams(Uri.Builder builder) {
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        // A new list around the parameters from super, so adding the token does not touch the list
        // returned there.
        List<NameValuePair> params = new ArrayList<>(super.getPostParams());
        String refreshToken = getAccountManager().peekAuthToken(getAccount(), TOKEN_TYPE_REFRESH);
        // Read again here; when the token is empty the body simply lacks refresh_token.
        if (!TextUtils.isEmpty(refreshToken)) {
            params.add(new ParamNameValuePair("refresh_token", refreshToken));
        }
        return params;
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        // Checked before any network work, so an account without a refresh token fails at once.
        if (TextUtils.isEmpty(getAccountManager().peekAuthToken(getAccount(), TOKEN_TYPE_REFRESH))) {
            LOG.w("No refresh token for the account");
            return new NetworkCommandStatus.NO_AUTH<>(getNoAuthInfo());
        }
        return super.onExecute(selector);
    }

    @Override
    public NoAuthInfo getNoAuthInfo() {
        return new NoAuthInfo(getParams().getLogin(), null, null);
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response response, ServerApi serverApi, NetworkCommandBaseDelegate delegate) {
        // A simple processor, not LegacyResponseProcessor: the answer is read as a plain JSON
        // object with no status word.
        return new SimpleResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onError(Response response) {
                int code = response.getStatusCode();
                // Both codes are treated as a refused refresh token and give NO_AUTH; any other
                // code goes to the TornadoDelegate handling.
                if (code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    return new NetworkCommandStatus.NO_AUTH<>(getNoAuthInfo());
                }
                return super.onError(response);
            }
        };
    }

    @NonNull
    @Override
    protected String onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // getString throws JSONException when the text is not a JSON object or lacks
            // access_token; that becomes a PostExecuteException.
            String accessToken = new JSONObject(response.getText()).getString("access_token");
            getAccountManager().setAuthTokenAndUserData(getAccount(), ServerCommandBase.TOKEN_TYPE_ACCESS, accessToken);
            return accessToken;
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    private AccountManagerWrapper getAccountManager() {
        return Authenticator.getAccountManagerWrapper(getContext());
    }

    private Account getAccount() {
        return new Account(getParams().getLogin(), accountManagerSettings.getAccountType());
    }

    public static class Params extends ServerCommandBaseParams {

        @Param(method = HttpMethod.POST, name = "grant_type")
        private static final String GRANT_TYPE = "refresh_token";

        @Param(method = HttpMethod.POST, name = "client_id")
        private final String mClientId;

        public Params(String login, String clientId) {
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
            return TextUtils.equals(mClientId, params.mClientId);
        }

        @Override
        public int hashCode() {
            // A 31-based mix; a null client id adds 0, so with a super hash of 7 and a null id the
            // result is 31 * 7 = 217.
            return 31 * super.hashCode() + (mClientId != null ? mClientId.hashCode() : 0);
        }
    }
}
