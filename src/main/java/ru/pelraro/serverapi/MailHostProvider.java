/*
 * Points mail API requests at a host read from the preferences under a key, with the mail API
 * resources as fallback, and makes every request url carry the platform parameters besides the
 * common client ones. PlatformInfo is held only for that last step.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.network.PreferenceHostProvider;

/**
 * Host of the mail server APIs. Like every PreferenceHostProvider it takes scheme and host from
 * the preferences "ru.pelraro.preference_scheme_&lt;key&gt;" and "ru.pelraro.preference_host_&lt;key&gt;",
 * falling back to the string resources (by default those of the mail API), and it adds the
 * platform's own parameters to the client parameters.
 */
public class MailHostProvider extends PreferenceHostProvider {

    private final PlatformInfo platformInfo;

    public MailHostProvider(Context context, String key, PlatformInfo platformInfo) {
        // The short form uses the mail API's scheme and host resources; other services pass their
        // own.
        this(context, key, R.string.mail_api_defualt_scheme, R.string.mail_api_default_host, platformInfo);
    }

    public MailHostProvider(Context context, String key, @StringRes int schemeResId, @StringRes int hostResId,
                            PlatformInfo platformInfo) {
        super(context, key, schemeResId, hostResId);
        this.platformInfo = platformInfo;
    }

    /**
     * The host the requests go to: the one set in the preferences, else the default one.
     */
    public String getCachedHost() {
        return getHost();
    }

    public String getCachedScheme() {
        return getScheme();
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        // encodedAuthority takes the host text as is, so a value like host:8443 keeps its port and
        // is not escaped again.
        return new Uri.Builder().scheme(getCachedScheme()).encodedAuthority(getCachedHost());
    }

    @Override
    protected void addClientParams(Uri.Builder builder) {
        // The common client parameters go in first, then the platform's.
        super.addClientParams(builder);
        platformInfo.appendPlatformParams(builder);
    }
}
