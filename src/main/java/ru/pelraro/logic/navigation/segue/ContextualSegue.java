/*
 * Base segue that keeps the Context given at construction and exposes it to subclasses, which
 * implement resolve themselves.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class ContextualSegue implements Segue {

    @NonNull
    private final Context context;

    public ContextualSegue(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }
}
