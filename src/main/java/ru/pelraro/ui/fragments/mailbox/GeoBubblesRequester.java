/*
 * Hands geo bubbles to a listener held only by weak reference. requestGeoBubbles answers
 * synchronously with an empty immutable map, and does nothing once the listener has been
 * collected.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeoBubblesRequester {
    /**
     * A weak reference, so the requester never keeps the listener alive.
     */
    @NonNull
    private final WeakReference<GeoBubblesCompleteListener> listenerRef;

    public GeoBubblesRequester(@NonNull GeoBubblesCompleteListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
    
    /**
     * A null context is accepted, because the method body never uses the context.
     */
    public void requestGeoBubbles(@Nullable Context context) {
        GeoBubblesCompleteListener listener = listenerRef.get();
        if (listener != null) {
            listener.onBubblesLoaded(Collections.<String, List<String>>emptyMap());
        }
    }

    public interface GeoBubblesCompleteListener {
        void onBubblesLoaded(@NonNull Map<String, List<String>> resultBubbles);
    }
}
