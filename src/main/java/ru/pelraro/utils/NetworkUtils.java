/*
 * Answers connectivity questions about ConnectivityManager's active network. Every check goes
 * through getActiveNetworkInfo, and a missing manager or no active network gives false.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * Connectivity checks on the active network.
 */
public class NetworkUtils {

    /**
     * True while the active network is connected or still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True only when the active network is connected, so data can be sent right now.
     */
    public static boolean hasInternetConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isConnected is stricter than isConnectedOrConnecting, so this can be false while
        // isNetworkAvailable is true.
        return info != null && info.isConnected();
    }

    /**
     * Same result as hasInternetConnection.
     */
    public static boolean hasInternet(Context context) {
        return hasInternetConnection(context);
    }

    @Nullable
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
