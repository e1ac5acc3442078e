/*
 * Base for server commands sent as POST with form parameters. During connection setup it sets the
 * request method, builds a UTF-8 params body from the command's params and attaches it to the
 * service. The parameters are parsed once and cached, and the same list feeds both the body and
 * the request signature. To do this the host provider is wrapped, so that signing uses a
 * PostSignCreator over the built URL and those parameters. Subclasses may override the method, the
 * body or how the body is written.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.PostSignCreator;
import ru.pelraro.network.requestbody.BaseRequestBody;
import ru.pelraro.network.requestbody.ParamsRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "NETWORK", logTag = "PostServerRequest")
public abstract class PostServerRequest<P extends ServerCommandBaseParams, T> extends ServerCommandBase<P, T> {
    private final Log log = Log.getLog(this);

    /**
     * Filled lazily by getPostParams; it stays null until first use and is then reused, so the
     * body and the signature see the same list.
     */
    private List<NameValuePair> postParams;

    public PostServerRequest(Context context, P params) {
        super(context, params);
    }

    public PostServerRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @NonNull
    @Override
    protected HostProvider getHostProvider() {
        // Wrapped so that sign can include the POST params; every other call passes straight to
        // the superclass's provider.
        return new PostHostProvider(super.getHostProvider());
    }

    @Override
    protected void onPrepareConnection(NetworkService service) throws NetworkCommandWithSession.BadSessionException, IOException {
        // Base preparation runs before the method and body are set.
        super.onPrepareConnection(service);
        try {
            service.setMethod(getRequestMethod());
            BaseRequestBody requestBody = createRequestBody();
            writeRequestBody(service, requestBody);
        } catch (IOException e) {
            log.e("Unable to prepare connection", e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }

    protected NetworkService.RequestMethod getRequestMethod() {
        return NetworkService.RequestMethod.POST;
    }

    protected void writeRequestBody(NetworkService service, BaseRequestBody body) throws IOException {
        service.setRequestBody(body);
    }

    protected BaseRequestBody createRequestBody() throws IOException {
        List<NameValuePair> postParams = getPostParams();
        if (!postParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Following POST params will be added to request:\n");
            for (NameValuePair pair : postParams) {
                // Only names are logged, values may hold credentials
                sb.append(pair.getName()).append("\n");
            }
            log.i(sb.toString());
        } else {
            log.w("No POST params in POST request");
        }

        // The command itself is also passed to the body; an empty list still yields a body, after
        // the warning above.
        return new ParamsRequestBody(postParams, "UTF-8", this);
    }

    protected List<NameValuePair> getPostParams() {
        if (postParams == null) {
            postParams = HttpMethod.parsePostParams(getParams());
        }

        return postParams;
    }

    private class PostHostProvider implements HostProvider {

        private HostProvider delegate;

        public PostHostProvider(HostProvider delegate) {
            this.delegate = delegate;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return delegate.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            delegate.getPlatformSpecificParams(builder);
        }

        // The given creator is replaced by one that also signs the POST params
        @Override
        public void sign(Uri.Builder urlBuilder, SignCreator signCreator) {
            // The URL is built from the builder as it stands when sign is called, so the signature
            // covers the parameters present at that point plus the POST params.
            delegate.sign(urlBuilder, new PostSignCreator(urlBuilder.build(), getPostParams()));
        }
    }
}
