/*
 * Sends one batch of radar events for one account as a POST request to the batch path on the host
 * configured under the radar key. The account goes in the email query parameter next to a fixed p
 * parameter, and the batch text goes in the POST body parameter batch. Authentication and platform
 * parameters are left out, the response body is ignored, and the status is OK only for HTTP 200.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.net.HttpURLConnection;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UploadRadarEventsCommand")
@HostProviderAnnotation(key = "radar", titleRes = R.string.radar_default_scheme, descriptionRes = R.string.radar_default_host, enabled = false, visible = false, required = false)
@UrlPath(paths = {"batch"})
public class UploadRadarEventsCommand extends PostServerRequest {

    private final static Log LOG = Log.getLog(UploadRadarEventsCommand.class);

    public UploadRadarEventsCommand(Context context, Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response body is not parsed; an EmptyResult is returned whatever the server sends.
        return buildEmptyResult(response);
    }

    @NonNull
    protected EmptyResult buildEmptyResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        return new ResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> process() {
                // Any code other than 200, including other 2xx codes such as 204, yields ERROR,
                // which the upload group counts as a failure.
                if (getResponse().getStatusCode() != HttpURLConnection.HTTP_OK) {
                    return new CommandStatus.ERROR();
                }
                return new CommandStatus.OK();
            }
        };
    }

    // Left empty, so no session is attached to the connection and the request carries no user
    // authentication.
    @Override
    protected void prepareAuthConnection(NetworkService networkService) throws NetworkCommandWithSession.BadSessionException {
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    // No authentication query parameters are appended to the URL.
    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
    }

    public static class Params extends ServerCommandBaseParams {
        /**
         * Fixed client identifier sent as the p query parameter with every batch.
         */
        @Param(method = HttpMethod.GET, name = "p")
        private final static String CLIENT = "androidmail";

        @Param(method = HttpMethod.GET, name = "email")
        private final String mEmail;

        /**
         * The batch string produced by RadarSplitter, sent in the POST body.
         */
        @Param(method = HttpMethod.POST, name = "batch")
        private final String mEvents;

        public Params(@NonNull String email, @NonNull String events) {
            mEmail = email;
            mEvents = events;
        }

        /**
         * Equality covers the base params plus email and batch text, so two commands for the same
         * account and the same batch compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            return mEmail.equals(params.mEmail) && mEvents.equals(params.mEvents);
        }

        @Override
        public int hashCode() {
            // Combines the same fields as equals; mEmail and mEvents must be non-null, as the
            // constructor annotations require, or hashCode throws.
            int result = super.hashCode();
            result = 31 * result + mEmail.hashCode();
            result = 31 * result + mEvents.hashCode();
            return result;
        }
    }

}
