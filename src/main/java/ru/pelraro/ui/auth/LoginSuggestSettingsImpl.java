/*
 * Answers which login suggestions may be offered, using the configuration given at construction.
 * The two switches are copied at that moment, so later changes to the configuration do not reach
 * an existing instance. The domain and account-type lists start empty, and nothing in this class
 * fills them.
 */
package ru.pelraro.ui.auth;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.Configuration;

/**
 * The login suggestions the configuration allows: Smart Lock and the device's accounts each
 * have a switch; the suggestions are not narrowed to domains or account types.
 */
public class LoginSuggestSettingsImpl implements LoginSuggestFragment.LoginSuggestSettings {

    private static final long serialVersionUID = 1L;

    private final boolean smartLockEnabled;
    private final boolean accountManagerEnabled;
    private final ArrayList<String> domains = new ArrayList<>();
    private final ArrayList<String> accountTypes = new ArrayList<>();

    public LoginSuggestSettingsImpl(Configuration configuration) {
        smartLockEnabled = configuration.isSmartlockEnabled();
        accountManagerEnabled = configuration.isAmEnabled();
    }

    @Override
    public boolean isSmartLockEnabled() {
        return smartLockEnabled;
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return accountManagerEnabled;
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        // The same list object is returned on every call, not a copy.
        return domains;
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return accountTypes;
    }
}
