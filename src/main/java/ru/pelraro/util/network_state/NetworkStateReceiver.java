/*
 * Turns connectivity broadcasts and changes of the "test_network_state" preference into
 * NetworkState values and hands them to the abstract onStateChanged. A broadcast reads the active
 * NetworkInfo and maps it through resolveState. A preference change parses the stored name and
 * notifies only when the value is not "disabled".
 */
package ru.pelraro.util.network_state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * Extends a default Receiver for internet connection state notifications
 * Also reacts to SharedPreferences changes of the test network state value
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public NetworkStateReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        onStateChanged(resolveState(context, networkInfo));
    }

    /**
     * A non-null override state wins over the real network. Otherwise a connected Wi-Fi network
     * maps to WIFI, any other connected type maps to MOBILE, and a null or disconnected
     * NetworkInfo maps to NONE.
     */
    public static NetworkState resolveState(Context context, NetworkInfo networkInfo) {
        NetworkState testState = getOverrideState(context);
        if (testState != null) {
            return testState;
        }

        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
        } else {
            return NetworkState.NONE;
        }
    }

    @Nullable
    private static NetworkState readTestState(SharedPreferences prefs) {
        // The stored string must be an exact enum name such as "WIFI". Any value other than
        // "disabled" that is not a constant name makes valueOf throw IllegalArgumentException.
        String s = prefs.getString("test_network_state", "disabled");
        if (!"disabled".equals(s)) {
            return NetworkState.valueOf(s);
        } else {
            return null;
        }
    }

    protected static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and resolveState
        // treats that as NONE.
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, and a "disabled" value produces no callback, so switching the
        // test value off sends no notification.
        if ("test_network_state".equals(key)) {
            NetworkState state = readTestState(sharedPreferences);
            if (state != null) {
                onStateChanged(state);
            }
        }
    }

    @Nullable
    private static NetworkState getOverrideState(Context context) {
        return null;
    }

    /**
     * Runs when network state changed (or change test value)
     */
    protected abstract void onStateChanged(NetworkState state);

    public enum NetworkState {
        WIFI,
        MOBILE,
        NONE
    }
}
