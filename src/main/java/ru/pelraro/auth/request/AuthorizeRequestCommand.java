/*
 * Base of login requests: subclasses post their params and call getAuthResult to turn the answer
 * into an AuthorizeResult. The form of the result depends on AuthenticatorConfig at parse time:
 * JSON tokens when it is active, otherwise the session cookie read from the network service. The
 * two result classes are told apart through AuthorizeResultVisitor, so callers handle each kind
 * without casts.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.MailAccountConstants;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A request whose answer opens a session of the account. With the OAuth login of the own service
 * on, the server answers with the tokens in the body; otherwise it sets the session cookie.
 */
@LogConfig(logLevel = Level.V, logTag = "AuthorizeRequestCommand")
public abstract class AuthorizeRequestCommand<P, R> extends PostRequest<P, R> {

    private static final Log LOG = Log.getLog(AuthorizeRequestCommand.class);

    protected AuthorizeRequestCommand(Context context, P params) {
        super(context, params);
    }

    protected AuthorizeRequestCommand(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    /**
     * The tokens of the answer are kept out of the logs.
     */
    public static FilteringStrategy.Constraint getConstraints() {
        // Built on a JSON format of the access_token name, so the constraint matches that field in
        // JSON text.
        return Constraints.newParamNamedConstraint(Formats.newJsonFormat("access_token"));
    }

    protected AuthorizeResult getAuthResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The config is read for each answer, so turning the OAuth login on or off takes effect
        // with the next request.
        if (AuthenticatorConfig.getInstance().isActive()) {
            try {
                JSONObject json = new JSONObject(response.getText());
                // access_token is required and its absence fails the command; refresh_token is
                // optional and null when missing.
                return new OAuthTokensResult(json.getString("access_token"), json.optString("refresh_token", null));
            } catch (JSONException e) {
                LOG.e("No tokens in the answer", e);
                throw new NetworkCommand.PostExecuteException(e);
            }
        }
        // The cookie is looked up by name on the network service after the request has run; the
        // header format of the same name is passed along with it.
        String cookie = extractCookie(getNetworkService(), MailAccountConstants.SESSION_COOKIE_NAME,
                Formats.newHeaderFormat(MailAccountConstants.SESSION_COOKIE_NAME));
        // An empty or missing cookie fails the command rather than giving an empty session.
        if (TextUtils.isEmpty(cookie)) {
            throw new NetworkCommand.PostExecuteException("No session cookie in the answer");
        }
        return new MpopCookieResult(cookie);
    }

    /**
     * The result of the cookie path, taken when the OAuth login is off.
     */
    public static class MpopCookieResult implements AuthorizeResult {
        private final String cookie;

        public MpopCookieResult(String cookie) {
            this.cookie = cookie;
        }

        public String getCookie() {
            return cookie;
        }

        @Override
        public <T> T accept(AuthorizeResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * The result of the OAuth path; the refresh token may be null.
     */
    public static class OAuthTokensResult implements AuthorizeResult {
        private final String accessToken;
        private final String refreshToken;

        public OAuthTokensResult(String accessToken, String refreshToken) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        @Override
        public <T> T accept(AuthorizeResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
