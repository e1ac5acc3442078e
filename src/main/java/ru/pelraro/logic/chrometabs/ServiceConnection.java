/*
 * Forwards Custom Tabs service connect and disconnect events to a callback that is held only
 * weakly. The connection therefore does not keep the callback alive. Once the callback is
 * collected, later events are dropped.
 */
package ru.pelraro.logic.chrometabs;

import android.content.ComponentName;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {

    /**
     * Set once, when the connection is created.
     */
    private WeakReference<ServiceConnectionCallback> callbackRef;

    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        callbackRef = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        // Returns null after the callback has been garbage collected.
        final @Nullable ServiceConnectionCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        final ServiceConnectionCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onDisconnected();
        }
    }
}
