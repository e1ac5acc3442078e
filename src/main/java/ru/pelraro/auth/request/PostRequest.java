/*
 * Base for requests sent as HTTP POST. During connection preparation it sets the method to POST
 * and installs a body built from the request params. It also wraps the host provider so that URL
 * signing is computed over the POST params as well. The params are parsed once and cached, so the
 * body and the signature are built from the same list.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.jetbrains.annotations.NotNull;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.PostSignCreator;
import ru.pelraro.network.requestbody.BaseRequestBody;
import ru.pelraro.network.requestbody.ParamsRequestBody;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PostRequest")
public abstract class PostRequest<P, T> extends SingleRequest<P, T> {
	private static final Log LOG = Log.getLog(PostRequest.class);

	private List<NameValuePair> mPostParams;

	protected PostRequest(Context context, P params) {
		super(context, params);
	}

	protected PostRequest(Context context, P params, HostProvider hostProvider) {
		super(context, params, hostProvider);
	}

	@Override
	@NonNull
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		// Work for these requests is queued on the executor registered under "NETWORK".
		return selector.getExecutor("NETWORK");
	}

	@NotNull
	@Override
	protected HostProvider getHostProvider() {
		// Each call builds a new wrapper around the parent's provider, so signing always goes
		// through PostHostProvider.
		return new PostHostProvider(super.getHostProvider());
	}

	@Override
	protected void onPrepareConnection(NetworkService service) throws NetworkCommandWithSession.BadSessionException, IOException {
		super.onPrepareConnection(service);
		service.setMethod(NetworkService.RequestMethod.POST);

		// Super runs first. The body then comes from onPrepareRequestBody and is applied by
		// encodeRequestBody, two hooks that subclasses can override separately.
		encodeRequestBody(service, onPrepareRequestBody());
	}

	protected BaseRequestBody onPrepareRequestBody() {
		// The default body is the parsed POST params, encoded as UTF-8.
		return new ParamsRequestBody(getPostParams(), "UTF-8", this);
	}

	protected void encodeRequestBody(NetworkService service, BaseRequestBody baseRequestBody) {
		service.setRequestBody(baseRequestBody);
	}

	protected List<NameValuePair> getPostParams() {
		// Parsed from getParams() on the first call and cached, so later changes to the params
		// object are not picked up.
		if (mPostParams == null) {
			mPostParams = HttpMethod.parsePostParams(getParams());
		}
		return mPostParams;
	}

	@Override
	protected HostProvider createHostProvider(HostProviderAnnotation hostProviderAnnotation) {
		return new PostHostProvider(super.getHostProvider());
	}

	@Override
	public NoAuthInfo getNoAuthInfo() {
		return null;
	}

	/**
	 * Passes every call straight to the wrapped provider except sign, which replaces the given
	 * SignCreator with a PostSignCreator.
	 */
	private class PostHostProvider implements HostProvider {

		private HostProvider delegate;

		PostHostProvider(HostProvider delegate) {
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

		@Override
		public void sign(Uri.Builder builder, SignCreator signCreator) {
			// The signature is built from the final URI and the cached POST params, so it covers
			// the body as well as the query.
			delegate.sign(builder, new PostSignCreator(builder.build(), getPostParams()));
		}
	}
}
