/*
 * Holds, behind a volatile static, the one pair of OAuth parameter creator and auth config
 * provider that the whole process reads. init stores a new pair, and getInstance hands it out,
 * throwing until init has run. The two switches are not cached: each call asks the provider again.
 */
package ru.pelraro.auth;

import android.text.TextUtils;

/**
 * Process-wide settings of the authenticator: the OAuth parameters of every provider and the
 * switches of the own service's OAuth login. The application sets it up once with init, before
 * any login screen or token request uses it.
 */
public class AuthenticatorConfig {

    /**
     * Volatile, so a pair set by init on one thread is seen whole by getInstance on any other
     * thread.
     */
    private static volatile AuthenticatorConfig sInstance;

    private final OAuthParamsCreator paramsCreator;
    private final AuthConfigProvider authConfigProvider;

    private AuthenticatorConfig(OAuthParamsCreator paramsCreator, AuthConfigProvider authConfigProvider) {
        this.paramsCreator = paramsCreator;
        this.authConfigProvider = authConfigProvider;
    }

    /**
     * A second call replaces the settings of the first one.
     */
    public static void init(OAuthParamsCreator paramsCreator, AuthConfigProvider authConfigProvider) {
        sInstance = new AuthenticatorConfig(paramsCreator, authConfigProvider);
    }

    public static AuthenticatorConfig getInstance() {
        // Read once into a local, so the null check and the return see the same instance even if
        // init runs in between.
        AuthenticatorConfig instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("AuthenticatorConfig is used before init");
        }
        return instance;
    }

    public OAuthParamsCreator getParamsCreator() {
        return paramsCreator;
    }

    public AuthConfigProvider getAuthConfigProvider() {
        return authConfigProvider;
    }

    /**
     * True while accounts of the own service log in with OAuth tokens instead of session cookies.
     */
    public boolean isActive() {
        return authConfigProvider.isLoginEnabled();
    }

    /**
     * True when an auth service is named in the configuration; the auth web screens then show
     * their own toolbar.
     */
    public boolean isProviderEnabled() {
        return !TextUtils.isEmpty(authConfigProvider.getServiceName());
    }
}
