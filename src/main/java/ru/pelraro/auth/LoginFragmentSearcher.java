package ru.pelraro.auth;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.Nullable;

/**
 * Looks up the welcome screen, if one is shown.
 */
public interface LoginFragmentSearcher {
    @Nullable
    Fragment findWelcomeFragment();
}
