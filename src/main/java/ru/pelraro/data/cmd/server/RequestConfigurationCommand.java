/*
 * Downloads the app configuration from mobile/{slot} on a host chosen by RbHostProvider, without
 * session or auth preparation, on the NETWORK executor. A custom processor decodes the body and
 * routes only status 200 to the success path. Success then calls parseConfiguration, which builds
 * the DTO through MailAppConfigurationParser. The returned DTORawConfigurationImpl carries both
 * the parsed configuration and the raw JSON text.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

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
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.util.log.Log;

@UrlPath(paths = {"mobile", "{slot}"})
public class RequestConfigurationCommand extends GetServerRequest{

    private static final Log log = Log.getLog(RequestConfigurationCommand.class);

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return parseConfiguration(response);
    }

    public RequestConfigurationCommand(Context context, RbParams params) {
        // The host provider gets the application context and the "config_content" key.
        super(context, params, new RbHostProvider(context.getApplicationContext(),"config_content"));
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executors)
    {
        // Runs on the executor registered as "NETWORK" instead of the one the base class would
        // choose.
        return executors.getExecutor("NETWORK");
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) throws NetworkCommandWithSession.BadSessionException {}

    @NonNull
    @NotNull
    protected DTORawConfiguration parseConfiguration(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            String text = response.getText();
            JSONObject root = new JSONObject(text);

            // Either a malformed body (JSONException) or a missing mandatory field
            // (RequiredFieldException) ends as PostExecuteException with the original as cause.
            MailAppConfigurationParser parser = new MailAppConfigurationParser(new AnalyticsSenderImpl(getContext()));
            DTOConfigurationImpl configuration = parser.parse(root);

            // The raw text is kept next to the parsed object.
            return new DTORawConfigurationImpl(configuration, text);
        } catch (JSONException | RequiredFieldException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        // Replaces the base processor for this command only.
        return new RequestConfigurationProcessor(response, delegate);
    }

    private static class RequestConfigurationProcessor extends ResponseProcessor {

        RequestConfigurationProcessor(NetworkCommand.Response response, NetworkCommand<RbParams, DTORawConfiguration>.NetworkCommandBaseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // Decoded before the status check so both onError and onResponseOk see the decoded
            // body.
            getResponse().decodeBodyLegacy();

            // Only exactly 200 counts as success: a 204 or 304, for example, goes to onError.
            if (getResponse().getStatusCode() != 200) {
                return getDelegate().onError(getResponse());
            }
            return getDelegate().onResponseOk(getResponse());
        }
    }
}
