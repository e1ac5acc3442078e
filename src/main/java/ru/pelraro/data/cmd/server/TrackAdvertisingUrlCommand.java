/*
 * Overrides the GET request pipeline step by step. The url from the params replaces the built one,
 * and no platform or auth parameters or headers are added. Redirects are turned off on the
 * connection, and a custom response processor sorts the status codes. The command runs on the
 * ADVERTISING executor, and its typed result is always an EmptyResult cast to T.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Requests an ad tracking url as it is, without a session and without following redirects: a
 * redirect ends the command with REDIRECT carrying the "Location" it points to, a 200 with OK; any
 * other answer is an error.
 */
public class TrackAdvertisingUrlCommand<T> extends GetServerRequest<TrackAdvertisingUrlCommand.Params, T> {

    public TrackAdvertisingUrlCommand(Context context, Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("ADVERTISING");
    }

    @NonNull
    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        // The builder is ignored: the full url comes from the params as given, so nothing put into
        // the builder is used.
        return Uri.parse(getParams().getUrl());
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    @Override
    protected void onPrepareConnection(NetworkService service) throws IOException {
        super.onPrepareConnection(service);
        // Redirects must not be followed, so that the processor below sees the redirect status and
        // can read its Location header.
        service.setFollowRedirects(false);
    }

    /**
     * Left empty so that no auth data goes onto the connection; the empty method below does the
     * same for the query.
     */
    @Override
    protected void prepareAuthConnection(NetworkService service) {
    }

    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) {
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        return new ResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> process() {
                int code = getResponse().getStatusCode();
                // Only 200 counts as success; other 2xx codes such as 204 fall through to onError.
                if (code == 200) {
                    return getDelegate().onResponseOk(getResponse());
                }
                // isRedirect decides which codes count as a redirect, and the Location header is
                // read from the network service.
                if (isRedirect(code)) {
                    return new NetworkCommandStatus.REDIRECT<>(getNetworkService().getHeader("Location"));
                }
                return getDelegate().onError(getResponse());
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Because T is erased, the cast is not checked here; a caller that reads the result as
        // another type fails where it uses it.
        return (T) new EmptyResult();
    }

    public static class Params extends ServerCommandBaseParams {

        private final String mUrl;

        public Params(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Equal urls make equal params, and null equals null; no superclass state is compared.
            return mUrl != null ? mUrl.equals(params.mUrl) : params.mUrl == null;
        }

        @Override
        public int hashCode() {
            return mUrl != null ? mUrl.hashCode() : 0;
        }
    }
}
