/*
 * Base for preference listeners tied to a fragment: subclasses handle changes and reach the
 * fragment through getFragment, which they must check for null first.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;

/**
 * Shared preference listener that belongs to a fragment but holds it only weakly, so a listener
 * left registered does not keep the fragment alive.
 */
public abstract class FragmentPrefChangeListener<T extends AbstractAccessFragmentCore>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final WeakReference<T> fragmentRef;

    protected FragmentPrefChangeListener(T fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * The fragment, or null once it has been collected.
     */
    protected T getFragment() {
        // Each call reads the reference afresh, so keep the result in a local; the fragment may be
        // collected between two calls.
        return fragmentRef.get();
    }
}
