/*
 * Supplies the platform-specific details a server request relies on: identity strings, host and
 * URL settings, a signing key, build info and the hosts that are allowed.
 */
package ru.pelraro.serverapi;

import android.net.Uri;

import java.util.Collection;
import java.util.regex.Pattern;

public interface PlatformInfo {

    void appendPlatformParams(Uri.Builder url);

    String getUserAgent();

    String getSignKey();

    String getApiHost();

    String getUrlPrefix();

    String getAppId();

    boolean isDebug();

    int getVersionCode();

    Collection<String> getAllowedHosts();

    Pattern getHostPattern();
}
