/*
 * Describes a server host. It supplies a URI builder, adds platform parameters and a signature
 * from a SignCreator to a given builder, and gives the user agent. Configuration exposes test,
 * debug and secure flags.
 */
package ru.pelraro.network;

import android.net.Uri;

public interface HostProvider {

    Uri.Builder getUrlBuilder();

    void getPlatformSpecificParams(Uri.Builder builder);

    void sign(Uri.Builder builder, SignCreator creator);

    String getUserAgent();

    interface Configuration {

        boolean isTestMode();

        boolean isDebug();

        boolean isSecure();
    }

    interface SignCreator {
        String create();
    }

}
