/*
 * Requests an OAuth code from a cgi-bin endpoint whose last path segment comes from the params.
 * Refresh token, scope, client and secret go as GET parameters next to the fixed simple and
 * mob_json flags. The command runs on the NETWORK executor, and the JSON status processor uses the
 * inner delegate to decide success. Success needs status "ok" and a code field, after which
 * onPostExecuteRequest returns that code string.
 */
package ru.pelraro.auth.request;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.JsonStatusResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Log;

/**
 * The {path} segment is filled from Params.mPath, the only field marked HttpMethod.URL.
 */
@UrlPath(paths = {"cgi-bin", "{path}"})
public abstract class OAuthCodeRequestBase<P extends OAuthCodeRequestBase.Params> extends SingleRequest {

    private final static Log log = Log.getLog(OAuthCodeRequestBase.class);

    public static class Params {
        @Param(method = HttpMethod.URL, name = "path")
        private String mPath;

        /**
         * Keep stops code shrinking from dropping these constants, which nothing in this code
         * reads directly; both are declared as GET parameters with value 1.
         */
        @Keep
        @Param(method = HttpMethod.GET, name = "simple")
        private final static int SIMPLE = 1;

        @Keep
        @Param(method = HttpMethod.GET, name = "mob_json")
        private final static int MOB_JSON = 1;

        @Param(method = HttpMethod.GET, name = "refresh_token")
        private String mRefreshToken;

        @Param(method = HttpMethod.GET, name = "scope")
        private String mScope;

        @Param(method = HttpMethod.GET, name = "o2client")
        private String mO2client;

        @Param(method = HttpMethod.GET, name = "client_id")
        private String mClientId;

        @Param(method = HttpMethod.GET, name = "client_secret")
        private String mClientSecret;

    }

    // Subclasses get no context or host provider here; both are passed to SingleRequest as null.
    protected OAuthCodeRequestBase() {
        super(null, null);
    }

    @NonNull
    @NotNull
    @Override
    protected Object onPostExecuteRequest(final NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return parseCode(response);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("NETWORK");
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi server, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        return new JsonStatusResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<P, String>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new OAuthCodeRequestDelegate();
    }

    @NonNull
    @NotNull
    protected String parseCode(final NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            final String responseText = response.getText();
            final JSONObject json = new JSONObject(responseText);
            return json.getString("code");
        } catch (JSONException e) {
            log.e("Error while parsing response " + e);
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public class OAuthCodeRequestDelegate extends NetworkCommand<P, String>.NetworkCommandBaseDelegate {
        @Override
        protected String getResponseStatusImpl(final String jsonAnswer) {
            try {
                final JSONObject json = new JSONObject(jsonAnswer);
                if (json.getString("status").equalsIgnoreCase("ok") && json.has("code")) {
                    return String.valueOf(HttpURLConnection.HTTP_OK);
                }
            } catch (JSONException e) {
                log.e("Error parsing response " + e);
            }
            return "-1";
        }

        @Override
        public CommandStatus<?> onError(NetworkCommand.Response response) {
            final String responseText = response.getText();
            // Any body containing "fail" anywhere, such as {"status":"fail"}, is reported as an
            // invalid login; other errors use the default handling.
            if (responseText.contains("fail")) {
                return new NetworkCommandStatus.ERROR_INVALID_LOGIN();
            }
            return super.onError(response);
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            return new CommandStatus.ERROR<>();
        }
    }
}
