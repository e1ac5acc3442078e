/*
 * Authorize request whose params value is a full URL string; it swaps in a host provider that
 * builds the request address from that string instead of the default host.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;

public class CookieRequestCommand extends AuthorizeRequestCommand<String, AuthorizeResult> {


    public CookieRequestCommand(Context context, String url) {
        super(context, url);
    }

    public CookieRequestCommand(Context context, String url, HostProvider hostProvider) {
        super(context, url, hostProvider);
    }

    @Override
    @NotNull
    protected HostProvider getHostProvider() {
        // Wraps the default provider, so the user agent, platform parameters and signing still
        // come from it; only the URL builder changes.
        return new CookieHostProvider(super.getHostProvider(), getParams());
    }

    @Override
    @NonNull
    @NotNull
    protected AuthorizeResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Parsing is done by the inherited getAuthResult; this class changes only where the
        // request is sent.
        return getAuthResult(response);
    }

    private static class CookieHostProvider implements HostProvider {

        private final HostProvider mHostProvider;
        private final String mUrl;

        private CookieHostProvider(HostProvider hostProvider, String url) {
            mUrl = url;
            mHostProvider = hostProvider;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            // Keeps the URL's existing query and appends oauth2=1 when AuthenticatorConfig is
            // active, or oauth2=0 otherwise.
            builder.appendQueryParameter("oauth2", String.valueOf(AuthenticatorConfig.getInstance().isActive() ? 1 : 0));
            return builder;
        }

        @Override
        public String getUserAgent() {
            return mHostProvider.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            mHostProvider.getPlatformSpecificParams(builder);
        }

        @Override
        public void sign(Uri.Builder builder, SignCreator signCreator) {
            mHostProvider.sign(builder, signCreator);
        }
    }
}
