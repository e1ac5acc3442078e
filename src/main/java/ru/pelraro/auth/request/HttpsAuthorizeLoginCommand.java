/*
 * Runs the password login. Params is posted as form fields, the body is judged by LoginDelegate
 * through a JsonStatusResponseProcessor, and onPostExecuteRequest turns a successful body into a
 * TsaCookieResult. The delegate maps the JSON status to "200" or "-1" and turns failures into
 * command statuses. A second-step answer yields the tsa cookie, read through the network service,
 * plus the page address. Any other success yields the session from getAuthResult, so the result
 * carries either the cookie and address or the session.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.JsonStatusResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Posts the login and password to the auth server. The server answers with a JSON status: "ok"
 * with the session (see AuthorizeRequestCommand), "ok" with "second_step" and the address of the
 * second factor page and a "tsa" cookie, or "fail" for wrong credentials.
 */
@UrlPath(paths = {"cgi-bin", "auth"})
@LogConfig(logLevel = Level.V, logTag = "HttpsAuthorizeLoginCommand")
public class HttpsAuthorizeLoginCommand extends AuthorizeRequestCommand<HttpsAuthorizeLoginCommand.Params, HttpsAuthorizeLoginCommand.TsaCookieResult> {

    private static final Log LOG = Log.getLog(HttpsAuthorizeLoginCommand.class);

    // Used both as the name of the cookie to read and to build the header format handed to
    // extractCookie.
    private static final String TSA_COOKIE_NAME = "tsa";

    public HttpsAuthorizeLoginCommand(Context context, Params params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    /**
     * The password never reaches the logs.
     */
    public static FilteringStrategy.Constraint getConstraints() {
        return Constraints.newParamNamedConstraint(Formats.newUrlFormat("Password"));
    }

    @NonNull
    @Override
    protected TsaCookieResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getText());
            // optBoolean counts a missing second_step as false, so a plain success falls through
            // to getAuthResult below.
            if (json.optBoolean("second_step", false)) {
                // The cookie is read by extractCookie through the network service rather than from
                // the JSON body; if it comes back null or empty, isSecondStepRequired reports
                // false even though the body asked for a second step.
                String tsaCookie = extractCookie(getNetworkService(), TSA_COOKIE_NAME, Formats.newHeaderFormat(TSA_COOKIE_NAME));
                // optString with a null default leaves secondStepUrl null when url is absent; the
                // session slot is null because no session was issued.
                return new TsaCookieResult(tsaCookie, json.optString("url", null), null);
            }
        } catch (JSONException e) {
            // A body that is not JSON fails the command instead of being treated as a session
            // answer.
            throw new NetworkCommand.PostExecuteException(e);
        }
        // Any success without second_step is a finished login: the session goes in the third slot
        // while cookie and url stay null.
        return new TsaCookieResult(null, null, getAuthResult(response));
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommand.NetworkCommandBaseDelegate delegate) {
        // The JSON status processor is paired with LoginDelegate, whose getResponseStatusImpl
        // reads the status field of the body.
        return new JsonStatusResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<Params, TsaCookieResult>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new LoginDelegate();
    }

    // Turns the JSON body into the status string the base delegate works with, and maps failures
    // to login-specific statuses.
    private class LoginDelegate extends NetworkCommand<Params, TsaCookieResult>.NetworkCommandBaseDelegate {

        @Override
        protected String getResponseStatusImpl(String text) {
            try {
                JSONObject json = new JSONObject(text);
                // Only status "ok", in any letter case, gives "200"; {"status":"fail"}, a missing
                // status and unparsable text all give "-1".
                if ("ok".equalsIgnoreCase(json.optString("status"))) {
                    return String.valueOf(HttpURLConnection.HTTP_OK);
                }
            } catch (JSONException e) {
                LOG.e("Error parsing response " + e);
            }
            return "-1";
        }

        /**
         * A "fail" answer means wrong credentials; anything else is a failed request.
         */
        @Override
        public CommandStatus<?> onError(NetworkCommand.Response response) {
            // This is a substring test on the raw body, so {"status":"fail"} matches without
            // parsing; any other failure keeps the base handling.
            if (response.getText().contains("fail")) {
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
        @Param(method = HttpMethod.GET, name = "simple")
        private static final int SIMPLE = 1;

        @Param(method = HttpMethod.POST, name = "Login")
        private final String mLogin;

        @Param(method = HttpMethod.POST, name = "Password")
        private final String mPassword;

        @Param(method = HttpMethod.POST, name = "DeviceId")
        private final String mDeviceId;

        public Params(String login, String password, String deviceId) {
            mLogin = login;
            mPassword = password;
            mDeviceId = deviceId;
        }
    }

    /**
     * The outcome of the login: either the session, or the "tsa" cookie the second factor page
     * needs together with that page's address.
     */
    public static class TsaCookieResult {
        private final String tsaCookie;
        private final String secondStepUrl;
        private final AuthorizeResult authorizeResult;

        public TsaCookieResult(@Nullable String tsaCookie, @Nullable String secondStepUrl, @Nullable AuthorizeResult authorizeResult) {
            this.tsaCookie = tsaCookie;
            this.secondStepUrl = secondStepUrl;
            this.authorizeResult = authorizeResult;
        }

        @Nullable
        public String getCookie() {
            return tsaCookie;
        }

        @Nullable
        public String getSecondStepUrl() {
            return secondStepUrl;
        }

        @Nullable
        public AuthorizeResult getAuthorizeResult() {
            return authorizeResult;
        }

        /**
         * Example: cookie "x" and no session gives true; a session, or a null or empty cookie,
         * gives false.
         */
        public boolean isSecondStepRequired() {
            return authorizeResult == null && !TextUtils.isEmpty(tsaCookie);
        }
    }
}
