/*
 * Rebuilds a URI's query one parameter at a time through Uri.Builder, keeping the scheme,
 * authority, path and fragment. Both public operations clear the query and then append names in
 * the order getQueryParameterNames gives, which is the order of first occurrence. appendAll copies
 * the values.
 */
package ru.pelraro.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Query-parameter helpers for hierarchical URIs.
 */
public class UriUtils {

    /**
     * The uri with the query parameters of params added. A name present in both takes the values
     * from params; every other parameter of uri keeps its values.
     */
    @NonNull
    public static Uri mergeQueryParams(Uri uri, Uri params) {
        // Both uris must be hierarchical, because getQueryParameterNames throws
        // UnsupportedOperationException for an opaque uri. Example: ?a=1&b=2&b=3 merged with ?b=9
        // gives ?a=1&b=9.
        Set<String> overridden = params.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!overridden.contains(name)) {
                appendAll(builder, uri, name);
            }
        }
        for (String name : overridden) {
            appendAll(builder, params, name);
        }
        return builder.build();
    }

    @NonNull
    public static Uri mergeQueryParameters(Uri uri, Uri params) {
        return mergeQueryParams(uri, params);
    }

    @NonNull
    public static Uri merge(Uri uri, Uri params) {
        return mergeQueryParams(uri, params);
    }

    /**
     * The uri with the parameter set to the single given value, in the position of its first
     * occurrence, or appended when the uri does not have it.
     */
    @NonNull
    public static Uri replaceQueryParameter(Uri uri, String name, String value) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean replaced = false;
        // Each name comes only once, so all occurrences collapse into one at the first position:
        // ?x=1&y=2&x=3 with x set to 7 gives ?x=7&y=2.
        for (String current : uri.getQueryParameterNames()) {
            if (current.equals(name)) {
                builder.appendQueryParameter(name, value);
                replaced = true;
            } else {
                appendAll(builder, uri, current);
            }
        }
        if (!replaced) {
            builder.appendQueryParameter(name, value);
        }
        return builder.build();
    }

    private static void appendAll(Uri.Builder builder, Uri source, String name) {
        // Values come back decoded and are encoded again on append, so escaped characters survive
        // the copy.
        for (String value : source.getQueryParameters(name)) {
            builder.appendQueryParameter(name, value);
        }
    }
}
