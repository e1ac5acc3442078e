/*
 * Exposes the last known network state, connection quality and battery state, which steps read to
 * decide whether their prefetch may run.
 */
package ru.pelraro.logic.prefetch;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.util.network_state.NetworkStateReceiver;

/**
 * The conditions a prefetch runs under, which decide whether a state's prefetch may run.
 */
public interface PrefetcherEnvironment {

    ConnectionQuality getConnectionQuality();

    /**
     * Null until the first battery broadcast arrives.
     */
    BatteryState getBatteryState();

    NetworkStateReceiver.NetworkState getNetworkState();
}
