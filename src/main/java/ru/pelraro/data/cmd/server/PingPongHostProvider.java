/*
 * A host provider stored under the "ping" preference key. When the cached scheme or the cached
 * host is missing, it builds URLs from the constructor's base Uri merged with platform-specific
 * params. When both are cached, it uses the MailHostProvider behaviour.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.serverapi.MailHostProvider;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.UriUtils;

public class PingPongHostProvider extends MailHostProvider {
    private Uri.Builder urlBuilder;
    public static final Log LOG = Log.getLog(MailApplication.class);
    private final Uri baseUri;

    public PingPongHostProvider(Context context, Uri baseUri) {
        super(context, "ping", new PlatformInfoImpl(context));
        this.baseUri = baseUri;
    }

    @Override
    public String getCachedHost() {
        // Returns an empty string when nothing is stored, which getUrlBuilder treats as missing.
        return getPreferences().getString(getHostPreferenceKey(), "");
    }

    @Override
    public String getCachedScheme() {
        return getPreferences().getString(getSchemePreferenceKey(), "");
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        // Both values must be non-empty; a stored host without a stored scheme still falls back to
        // baseUri.
        if (TextUtils.isEmpty(getCachedScheme()) || TextUtils.isEmpty(getCachedHost())) {
            return buildUrlBuilder();
        } else {
            return super.getUrlBuilder();
        }
    }

    private Uri.Builder buildUrlBuilder() {
        // Built on the first fallback call and kept, so every later fallback call returns this
        // same Builder instance rather than a copy.
        if (urlBuilder == null) {
            Uri.Builder builder = new Uri.Builder();
            getPlatformSpecificParams(builder);
            urlBuilder = UriUtils.merge(baseUri, builder.build()).buildUpon();
        }
        return urlBuilder;
    }
}
