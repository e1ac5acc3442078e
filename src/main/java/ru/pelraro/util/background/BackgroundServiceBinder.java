/*
 * Lets bound clients start an intent on the service and get a callback once that intent has been
 * handled, with completions matched to listeners by intent.
 */
package ru.pelraro.util.background;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackgroundServiceBinder extends Binder {

    private final Map<Intent, IntentCompleteListener> listeners = new ConcurrentHashMap<>();
    private final Service service;

    public BackgroundServiceBinder(Service service) {
        this.service = service;
    }

    public void startWithListener(Intent intent, IntentCompleteListener listener) {
        // The listener is stored before the start, so it is already in place even if the intent
        // completes immediately.
        listeners.put(intent, listener);
        service.onStartCommand(intent, 0, -1);
    }

    void complete(Intent intent) {
        // ConcurrentHashMap does not accept null keys
        if (intent == null) {
            return;
        }
        IntentCompleteListener listener = listeners.remove(intent);
        if (listener != null) {
            listener.onComplete();
        }
    }
}
