/*
 * Creates each kind of JobDispatcher from one shared context. JobDispatcherCompat calls
 * createNative only after checking that JobScheduler is available.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;

import androidx.annotation.RequiresApi;

public class JobDispatcherFactory {

    private final Context context;

    public JobDispatcherFactory(Context context) {
        this.context = context;
    }

    /**
     * Every call builds a new dispatcher; nothing is cached.
     */
    public FirebaseImplJobDispatcher createFirebase() {
        return new FirebaseImplJobDispatcher(context);
    }

    public DirectIntentJobDispatcher createDirectIntent() {
        return new DirectIntentJobDispatcher(context);
    }

    @RequiresApi
    public NativeJobDispatcher createNative() {
        return new NativeJobDispatcher(context);
    }
}
