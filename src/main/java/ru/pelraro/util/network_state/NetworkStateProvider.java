/*
 * Caches a network state that starts as NONE and is then overwritten either by a connectivity
 * broadcast receiver registered during construction or by an explicit refresh call. getState
 * returns whichever value was written last.
 */
package ru.pelraro.util.network_state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ru.pelraro.utils.safeutils.ContextUtil;

/**
 * Provides an API to get a current internet connection state.
 */
public class NetworkStateProvider {

    private final Context context;
    private final BroadcastReceiver receiver;
    private NetworkStateReceiver.NetworkState state;

    public NetworkStateProvider(Context context) {
        this.context = context;
        receiver = new NetworkStateChangedReceiver(context);
        state = NetworkStateReceiver.NetworkState.NONE;
        // Registration is the last step, so until a broadcast arrives or refresh is called,
        // getState reports NONE.
        registerReceiver();
    }

    public void refresh() {
        // Queries the active network directly and replaces the cache, so it does not wait for a
        // broadcast.
        state = NetworkStateReceiver.resolveState(context, NetworkStateReceiver.getActiveNetworkInfo(context));
    }

    private void registerReceiver() {
        ContextUtil.createRequestInitiator(context)
                .registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
    }

    public NetworkStateReceiver.NetworkState getState() {
        return state;
    }

    /**
     * The class is non-static so its callback can write the enclosing provider's cached state.
     */
    private class NetworkStateChangedReceiver extends NetworkStateReceiver {
        @Override
        protected void onStateChanged(NetworkState state) {
            NetworkStateProvider.this.state = state;
        }

        public NetworkStateChangedReceiver(Context context) {
            super(context);
        }
    }
}
