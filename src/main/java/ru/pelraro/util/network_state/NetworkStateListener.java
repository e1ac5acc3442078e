/*
 * Callback contract for receiving a NetworkStateReceiver.NetworkState whenever connectivity
 * changes.
 */
package ru.pelraro.util.network_state;

/**
 * Listener for network state events
 */
public interface NetworkStateListener {

    void onStateChanged(NetworkStateReceiver.NetworkState state);
}
