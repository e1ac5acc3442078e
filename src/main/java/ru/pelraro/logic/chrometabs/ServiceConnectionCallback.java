/*
 * Receives the Custom Tabs client on connect and a notice on disconnect.
 */
package ru.pelraro.logic.chrometabs;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {

    void onConnected(CustomTabsClient client);

    void onDisconnected();
}
