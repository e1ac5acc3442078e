/*
 * Wraps another HostProvider and forwards each call to it, except that platform parameters first
 * gain htmlencoded=false.
 */
package ru.pelraro.network;

import android.net.Uri;

public class UncodedHtmlHostProvider implements HostProvider {

    private final HostProvider mBaseProvider;

    public UncodedHtmlHostProvider(HostProvider baseProvider) {
        mBaseProvider = baseProvider;
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        return mBaseProvider.getUrlBuilder();
    }

    @Override
    public String getUserAgent() {
        return mBaseProvider.getUserAgent();
    }

    @Override
    public void getPlatformSpecificParams(Uri.Builder builder) {
        // Appended before the wrapped provider adds its own parameters, so this flag comes earlier
        // in the query.
        builder.appendQueryParameter("htmlencoded", String.valueOf(false));
        mBaseProvider.getPlatformSpecificParams(builder);
    }

    @Override
    public void sign(Uri.Builder builder, SignCreator creator) {
        mBaseProvider.sign(builder, creator);
    }
}
