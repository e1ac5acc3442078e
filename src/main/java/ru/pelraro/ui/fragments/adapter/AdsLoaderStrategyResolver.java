/*
 * Static-only holder whose private constructor blocks instances. getDefaultStrategy builds a new
 * DefaultLoaderStrategy on each call, so callers never share one.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

/**
 * Picks the strategy the Google ads are loaded with.
 */
public final class AdsLoaderStrategyResolver {

    private AdsLoaderStrategyResolver() {
    }

    /**
     * The default strategy loads each ad at once with the request given.
     */
    public static AdsLoaderStrategy getDefaultStrategy(Context context) {
        return new DefaultLoaderStrategy();
    }
}
