/*
 * Passes shared-preference changes on to fragment code only for threads and meta-threads keys,
 * handing subclasses the login taken from the key; any other key, or one with an empty login, is
 * ignored.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;

public abstract class ThreadPreferenceChangeListener<T extends AbstractAccessFragmentCore> extends FragmentPrefChangeListener<T> {

    protected ThreadPreferenceChangeListener(T core) {
        super(core);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String prefName) {
        String login = ThreadPreferenceActivity.extractLogin(prefName);
        if (!TextUtils.isEmpty(login)) {
            onThreadPreferenceChanged(login);
        }
    }

    protected abstract void onThreadPreferenceChanged(String login);
}
