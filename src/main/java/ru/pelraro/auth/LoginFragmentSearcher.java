package ru.pelraro.auth;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.Nullable;

/**
 * Looks up the welcome and the login screens, if they are shown.
 */
public interface LoginFragmentSearcher {
    @Nullable
    Fragment findWelcomeFragment();

    /**
     * The login screen, if one is open.
     */
    @Nullable
    Fragment findLoginFragment();
}
