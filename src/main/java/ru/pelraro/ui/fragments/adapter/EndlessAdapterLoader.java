/*
 * Defines loading another page in a given direction, plus a listener told when loading starts and
 * finishes.
 */
package ru.pelraro.ui.fragments.adapter;

public interface EndlessAdapterLoader {

    interface AdapterListener {

        void onLoadingStarted();

        void onLoadingFinished();
    }

    void loadPage(int direction);
}
