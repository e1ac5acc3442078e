/*
 * Static helpers for the own service's accounts: the session cookie name and string, and the OAuth
 * client id asked of an app's parameter provider.
 */
package ru.pelraro.auth;

import ru.pelraro.OauthParams;

/**
 * Values tied to accounts of the own service: the session cookie and the OAuth client ids of
 * the apps that share the accounts.
 */
public class MailAccountConstants {

    /**
     * Name of the session cookie the auth server sets after a login.
     */
    public static final String SESSION_COOKIE_NAME = "Mpop";

    /**
     * Holds only static members and cannot be created.
     */
    private MailAccountConstants() {
    }

    /**
     * The client id the app uses for the given auth source. OauthParamsProvider is asked without a
     * context, so this suits providers that hold their parameters as constants.
     */
    public static String getClientId(O2AuthApp app, String authSource) {
        // Without parameters for the auth source, the client id is null.
        OauthParams params = app.getOauthParamsProvider().getOauthParams(authSource, null);
        return params == null ? null : params.getClientId();
    }

    /**
     * The session cookie for a Cookie header or a cookie store, for example
     * "Mpop=abc; Domain=.pelraro.ru".
     */
    public static String buildCookie(String cookie, String cookieDomain) {
        // Plain concatenation: the cookie value and domain are inserted as given, without
        // escaping.
        return SESSION_COOKIE_NAME + "=" + cookie + "; Domain=" + cookieDomain;
    }
}
