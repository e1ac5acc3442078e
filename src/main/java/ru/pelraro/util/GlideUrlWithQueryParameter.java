package ru.pelraro.util;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Adds a query parameter to the request URL while keeping the original URL as the cache key.
 */
public class GlideUrlWithQueryParameter extends GlideUrl {
    private String url;

    /**
     * The URL is stored after super runs, so the fetch uses the extended URL while getCacheKey() reports the
     * original.
     */
    public GlideUrlWithQueryParameter(String url, String paramName, String paramValue) {
        super(buildUrl(url, paramName, paramValue));
        this.url = url;
    }

    private static String buildUrl(String url, String paramName, String paramValue) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter(paramName, paramValue);
        return uriBuilder.toString();
    }

    /**
     * Leaving out the parameter here makes URLs differing only in paramValue share one cache
     * entry.
     */
    @Override
    public String getCacheKey() {
        return url;
    }
}
