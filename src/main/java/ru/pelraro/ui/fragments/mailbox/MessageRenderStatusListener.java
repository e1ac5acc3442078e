/*
 * Main-thread callbacks that report a rendered message's measured height, its DOM-content-loaded
 * event and its final load.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.MainThread;

public interface MessageRenderStatusListener {
    @MainThread
    void onMessageHeightComputed(int height);

    @MainThread
    void onDomContentLoaded();

    @MainThread
    void onMessageLoaded(int height);
}
