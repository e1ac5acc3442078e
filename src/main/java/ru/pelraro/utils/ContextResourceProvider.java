/*
 * Answers ResourceProvider's string and integer lookups from an Android context's resources.
 * Instances come only from from or getInstance, which behave the same; each call builds a new
 * provider.
 */
package ru.pelraro.utils;

import android.content.Context;

import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * ResourceProvider backed by a context's resources. Only the application context is kept, so a
 * provider made from an activity does not hold on to it.
 */
public class ContextResourceProvider implements ResourceProvider {

    @NonNull
    private final Context context;

    private ContextResourceProvider(@NonNull Context context) {
        // Lookups therefore resolve against the application context's resources, whatever context
        // was passed in.
        this.context = context.getApplicationContext();
    }

    public static ContextResourceProvider from(@NonNull Context context) {
        return new ContextResourceProvider(context);
    }

    public static ContextResourceProvider getInstance(@NonNull Context context) {
        return from(context);
    }

    @Override
    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    @Override
    public int getInteger(@IntegerRes int resId) {
        return context.getResources().getInteger(resId);
    }
}
