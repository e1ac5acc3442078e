/*
 * Lets components register and unregister PreferenceManager.OnActivityDestroyListener callbacks
 * with a host.
 */
package ru.pelraro.ui.fragments.settings;

import android.preference.PreferenceManager;

public interface ActivityDestroyObservable {
    void addOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener);

    void removeOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener);
}
