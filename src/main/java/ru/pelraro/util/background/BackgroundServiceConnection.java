/*
 * Binds to a background service and, once connected, starts the intent through the service's
 * binder. The caller's listener runs when the intent completes, when the service disconnects or
 * when the binding dies. The listener is cleared after its first call, so it runs at most once
 * across these three paths.
 */
package ru.pelraro.util.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BackgroundServiceConnection implements ServiceConnection {

    private final Context context;
    private final Intent intent;
    private IntentCompleteListener listener;

    public BackgroundServiceConnection(Context context, Intent intent, IntentCompleteListener listener) {
        this.context = context;
        this.intent = intent;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // With any other binder type nothing is started, and the listener runs only if the
        // connection is later lost.
        if (service instanceof BackgroundServiceBinder) {
            BackgroundServiceBinder binder = (BackgroundServiceBinder) service;
            binder.startWithListener(intent, new IntentCompleteListener() {
                @Override
                public void onComplete() {
                    context.unbindService(BackgroundServiceConnection.this);
                    notifyListener();
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        notifyListener();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        notifyListener();
    }

    private synchronized void notifyListener() {
        if (listener != null) {
            listener.onComplete();
            listener = null;
        }
    }
}
