/*
 * Records whether third-party libraries have been set up and tells registered listeners when
 * notifyInitialized runs. Listeners added afterwards get no call, so callers need isInitialized as
 * well as a listener.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.utils.Locator;

public class InitThirdPartyLibrariesManager {

    private boolean initialized;
    private final CopyOnWriteArrayList<InitThirdPartyLibrariesListener> listeners = new CopyOnWriteArrayList<>();

    public static InitThirdPartyLibrariesManager getInstance(Context context) {
        return Locator.from(context).locate(InitThirdPartyLibrariesManager.class);
    }

    public void addListener(InitThirdPartyLibrariesListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InitThirdPartyLibrariesListener listener) {
        listeners.remove(listener);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void notifyInitialized() {
        initialized = true;
        // The copy-on-write list is iterated as a snapshot, so a listener may remove itself inside
        // onInitialized. Each call to notifyInitialized notifies the listeners again.
        for (InitThirdPartyLibrariesListener listener : listeners) {
            listener.onInitialized();
        }
    }

    public interface InitThirdPartyLibrariesListener {
        void onInitialized();
    }
}
