/*
 * Keeps one SignalIndicator per SignalIndicatorNotifier and switches them all on or off together.
 * setListening attaches each indicator to the ConnectionClassManager that Locator returns for its
 * notifier's manager class. Switching off detaches it and clears its notification. Both methods
 * lock on this, so registering and toggling do not interleave over the map.
 */
package ru.pelraro.util.signal_indicator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.connection_class.FacebookConnectionClassManager;
import ru.pelraro.util.connection_class.HardwareConnectionClassManager;
import ru.pelraro.util.connection_class.HttpConnectionClassManager;
import ru.pelraro.utils.Locator;

public class SignalIndicatorManager {
    private final Context context;
    private final Map<SignalIndicatorNotifier,SignalIndicator> indicators;

    public SignalIndicatorManager(Context context) {
        this.context = context;
        indicators = new HashMap<>();
    }

    public void putIndicator(SignalIndicatorNotifier notifier, SignalIndicator signalIndicator) {
        synchronized (this) {
            // A second put for the same notifier replaces the stored indicator.
            indicators.put(notifier, signalIndicator);
        }
    }

    public void setListening(boolean listening) {
        synchronized (this) {
            for (SignalIndicatorNotifier notifier : indicators.keySet()) {
                // Each notifier names its own manager class, so indicators for different notifiers
                // listen to different quality sources.
                ConnectionClassManager manager = Locator.from(context).locate(notifier.getManagerClass());
                if (listening) {
                    manager.addListener(indicators.get(notifier));
                } else {
                    manager.removeListener(indicators.get(notifier));
                    // Cancelled after the listener is removed, so no later quality change from
                    // this manager posts it again.
                    indicators.get(notifier).cancelNotification();
                }
            }
        }
    }

    public static boolean isAlphaOrDebug() {
        return "release".equals("alpha") || "release".equals("branchAlpha") || "release".equals("debug");
    }

    /**
     * The signal indicator can be switched on only in alpha and debug builds.
     */
    public static boolean isAvailable() {
        return isAlphaOrDebug();
    }

    /**
     * Each constant pairs a notification id and title with the manager class looked up for it; the
     * distinct ids let the notifications of different constants show side by side.
     */
    public enum SignalIndicatorNotifier{
        FACEBOOK(101, "Facebook signal indicator", FacebookConnectionClassManager.class),
        HARDWARE(102, "Hardware signale indicator", HardwareConnectionClassManager.class),
        NTP(103, "NTP signal indicator", HttpConnectionClassManager.class),
        COMPOSITE(104, "Composite signal indicator", ConnectionClassManager.class);

        int id;
        String title;
        Class<? extends ConnectionClassManager> clazz;

        SignalIndicatorNotifier(int id, String title, Class<? extends ConnectionClassManager> clazz) {
            this.id = id;
            this.title = title;
            this.clazz = clazz;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends ConnectionClassManager> getManagerClass() {
            return clazz;
        }
    }
}
