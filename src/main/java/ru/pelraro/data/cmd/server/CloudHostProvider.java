/*
 * Builds request URLs against a separate cloud base address, while user agent, platform parameters
 * and signing are delegated to another HostProvider. Callers add query parameters before
 * getUrlBuilder is called.
 */
package ru.pelraro.data.cmd.server;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.network.HostProvider;

class CloudHostProvider implements HostProvider {

    private final HostProvider delegate;
    private final String baseUrl;
    private final String[] pathSegments;
    private final Map<String, String> queryParams;

    public CloudHostProvider(HostProvider delegate, String baseUrl, String ... pathSegments) {
        this.delegate = delegate;
        this.baseUrl = baseUrl;
        this.pathSegments = pathSegments;
        queryParams = new HashMap<>();
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void addQueryParam(String name, String value) {
        queryParams.put(name, value);
    }

    /**
     * Keeps only the scheme, authority and path of baseUrl and drops its query. Each segment is
     * appended and encoded, so a base path /api with segments a and b gives /api/a/b. Query
     * parameters follow in HashMap order, which is unspecified.
     */
    @Override
    public Uri.Builder getUrlBuilder() {
        Uri uri = Uri.parse(baseUrl);
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .encodedPath(uri.getPath());
        for (String segment : pathSegments) {
            builder.appendPath(segment);
        }

        for (String key : queryParams.keySet()) {
            builder.appendQueryParameter(key, queryParams.get(key));
        }

        return builder;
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
    public void sign(Uri.Builder firstBuilder, HostProvider.SignCreator creator) {
        delegate.sign(firstBuilder, creator);
    }
}
