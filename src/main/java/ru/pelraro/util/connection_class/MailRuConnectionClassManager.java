/*
 * Holds the current ConnectionQuality for subclasses that measure or set it, and delivers changes
 * to registered listeners on the main thread. Subclasses call updateQuality, which notifies only
 * when the value differs, while reset() clears to UNKNOWN without notifying. A newly added
 * listener is told the current quality at once. NetworkStateChangeReceiver fetches network details
 * from the injected NetworkInfoProvider and hands them to a NetworkStateChangeListener.
 */
package ru.pelraro.util.connection_class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

public abstract class MailRuConnectionClassManager implements ConnectionClassManager {

    private final Context context;
    private final NetworkInfoProvider networkInfoProvider;
    private final Handler handler;
    /**
     * Copy-on-write set: duplicates are ignored and notification loops iterate a snapshot, so
     * listeners may add or remove themselves while being notified.
     */
    private final Set<ConnectionClassChangeListener> listeners;
    private AtomicReference<ConnectionQuality> quality;

    protected MailRuConnectionClassManager(@NonNull Context context, @NonNull NetworkInfoProvider networkInfoProvider) {
        this.context = context;
        this.networkInfoProvider = networkInfoProvider;
        // Bound to the main looper, so notifications raised on other threads are posted there.
        handler = new Handler(Looper.getMainLooper());
        quality = new AtomicReference<>(ConnectionQuality.UNKNOWN);
        listeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public void addListener(ConnectionClassChangeListener listener) {
        // Only a newly added listener receives the current quality; adding the same one twice
        // sends nothing the second time.
        final boolean added = listeners.add(listener);
        if (added) {
            notifyListener(listener, getQuality());
        }
    }

    @Override
    public void removeListener(ConnectionClassChangeListener listener) {
        listeners.remove(listener);
    }

    protected Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public ConnectionQuality getQuality() {
        return quality.get();
    }

    protected void updateQuality(ConnectionQuality newQuality) {
        final ConnectionQuality current = getQuality();
        quality.set(newQuality);
        // Listeners hear only real changes: storing GOOD while GOOD is held notifies nobody.
        if (current != newQuality) {
            onQualityChanged(newQuality);
        }
    }

    private void onQualityChanged(ConnectionQuality quality) {
        for (ConnectionClassChangeListener listener : listeners) {
            notifyListener(listener, quality);
        }
    }

    protected void notifyListener(final ConnectionClassChangeListener listener, final ConnectionQuality quality) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                listener.onQualityChanged(quality);
            }
        };
        // On the main thread the listener runs immediately; from any other thread it is posted and
        // runs later, so listeners are always called on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    @Override
    public void reset() {
        // Bypasses updateQuality, so no listener is notified.
        quality.set(ConnectionQuality.UNKNOWN);
    }

    @Nullable
    protected NetworkInfo getNetworkInfo() {
        return networkInfoProvider.getNetworkInfo();
    }

    NetworkInfoProvider getNetworkInfoProvider() {
        return networkInfoProvider;
    }

    public interface NetworkStateChangeListener {

        void onNetworkStateChanged(NetworkInfo info);
    }

    public class NetworkStateChangeReceiver extends BroadcastReceiver {

        private final NetworkStateChangeListener listener;

        public NetworkStateChangeReceiver(NetworkStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is ignored; the provider decides what the current network is, and it may
            // return null.
            NetworkInfo info = getNetworkInfo();
            listener.onNetworkStateChanged(info);
        }
    }
}
