/*
 * Fetches the app's remote configuration with a POST to api/v1/omicron/get. The host comes from an
 * OmicronHostProvider stored under "config_content", and the parameters come from OmicronParams.
 * The request runs on the "NETWORK" executor and sets up no session. Its response processor
 * decodes the body and routes it to the delegate by HTTP status. A 200 body is parsed into a
 * DTORawConfiguration that keeps both the parsed configuration and the raw text.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.AnalyticsSenderImpl;
import ru.pelraro.config.MailAppConfigurationParser;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.config.dto.DTORawConfigurationImpl;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "omicron", "get"})
@LogConfig(logLevel = Level.D, logTag = "OmicronConfigurationRequest")
public class OmicronConfigurationRequest extends PostServerRequest {
    private static final Log LOG = Log.getLog(OmicronConfigurationRequest.class);

    public OmicronConfigurationRequest(Context context, OmicronParams params) {
        // The host provider gets the application context rather than the caller's context, so a
        // short-lived context passed in here is not the one it works with.
        super(context, params, new OmicronHostProvider(context.getApplicationContext(), "config_content"));
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("NETWORK");
    }

    @NonNull
    @NotNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The command's result is whatever parseConfiguration returns, and its failures surface as
        // PostExecuteException.
        return parseConfiguration(response);
    }

    @NonNull
    @NotNull
    protected DTORawConfiguration parseConfiguration(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The steps run in order: body text to JSONObject, then MailAppConfigurationParser, then a
        // wrapper that also holds the text. Malformed JSON (JSONException) or a configuration
        // missing a required field (RequiredFieldException) is rethrown as PostExecuteException
        // with the cause attached. Other runtime exceptions are not caught here.
        try {
            String responseBody = response.getText();
            JSONObject jsonConfig = new JSONObject(responseBody);
            MailAppConfigurationParser parser = new MailAppConfigurationParser(new AnalyticsSenderImpl(getContext()));
            DTOConfigurationImpl configuration = parser.parse(jsonConfig);
            // responseBody is kept beside the parsed object, so the exact text the server sent
            // stays available with the result.
            return new DTORawConfigurationImpl(configuration, responseBody);
        } catch (JSONException | RequiredFieldException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        // serverApi is not passed on; the processor works only from the response and the delegate.
        return new RequestConfigurationProcessor(response, delegate);
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // don't need session
    }

    // Hands a finished response to the delegate, choosing the callback by HTTP status code.
    private static class RequestConfigurationProcessor extends ResponseProcessor {

        RequestConfigurationProcessor(NetworkCommand.Response response,
                NetworkCommand<OmicronParams, DTORawConfiguration>.NetworkCommandBaseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // The body is decoded before the status switch, so every branch, including the error
            // branch, passes the delegate a response that is already decoded.
            getResponse().decodeBodyLegacy();
            // For example, 200 goes to onResponseOk, 304 goes to onNotModified, and any other
            // code, such as 404 or 500, goes to onError.
            switch (getResponse().getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                    return getDelegate().onResponseOk(getResponse());
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    return getDelegate().onNotModified();
                default:
                    return getDelegate().onError(getResponse());
            }
        }
    }
}
