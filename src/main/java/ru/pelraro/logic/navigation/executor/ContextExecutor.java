/*
 * Base for running pending actions against a Context that is held only weakly, so a queued action
 * does not keep that Context alive. Subclasses decide how intents, tabs and errors are presented.
 */
package ru.pelraro.logic.navigation.executor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class ContextExecutor<T extends Context> {

    @NonNull
    private final WeakReference<T> contextRef;

    /**
     * Each executor has one bundle. Entries added through getExtras are copied into every intent
     * passed to launch.
     */
    private final Bundle extras = new Bundle();

    public ContextExecutor(@NonNull T context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Nullable
    protected T getContext(){
        return contextRef.get();
    }

    @NonNull
    public Bundle getExtras() {
        return extras;
    }

    public void launch(@NonNull Intent i) {
        // Extras are merged before the subclass sees the intent, so bundle keys overwrite extras
        // of the same name already on it.
        i.putExtras(extras);
        launchIntent(i);
    }

    protected abstract void launchIntent(@NonNull Intent i);
    public abstract  void openCustomTab(@NonNull String url);
    public abstract void showError(String message);

}
